package com.brisavik.location.library.api

/**
 *  kmeas 를 각각 항목별로 모듈처럼 관리할 수 있도록 클래스를 지정을 해둔다.
 *  각각 클래스 설정은 기본값이 지정되어 있기때문에 설정하지 않을 경우 기본값을 따른다.
 */
data class KMConfig(
    val auth: KMAuth,
    val dev: KMDev,
    val algorithm: KMAlgorithm,
    val feature: KMFeature,
)
