package com.brisavik.knsdk.download2

object ColorParser {
     /**
     * 16진수 색상 문자열을 0~1 범위의 색상 성분 배열로 변환합니다.
     *
     * @param code 변환할 16진수 색상 문자열
     * @return 변환된 색상 성분 배열 (0~1 범위)
     *
     * 지원 형식:
     * - 6자리 hex 값 (예: "376097") - 3개 성분
     * - 8자리 hex 값 (예: "FF376097") - 4개 성분
     */
     fun parseHexColor(code: String): FloatArray {
        var processedColor = code

        // 해시태그 제거
        if (processedColor.contains("#")) {
            processedColor = processedColor.replace("#", "")
        }

        // 6자리보다 긴 짝수 길이면 앞 2자리를 확인
        val alphaRemovedColor = if (processedColor.length > 6 && processedColor.length % 2 == 0) {
            processedColor.substring(0, 2)
        } else {
            "0"
        }

        // 값을 저장할 배열 생성 ("0"이면 3개, 그 외는 4개의 Float 값을 가짐)
        val result = FloatArray(if (alphaRemovedColor.equals("0", true)) 3 else 4)

        var count = 0
        // 2자리씩 값 추출 및 변환
        for (currentIndex in 0..processedColor.length - 1 step 2) {
            // 2자리 hex 값을 10진수로 변환하고 0~1 범위로 정규화
            val hexValueStr = "" + processedColor.get(currentIndex) + processedColor.get(currentIndex + 1)

            // Each hex pair is scaled to 0..1; "376097" gives 55/255≈0.216, 96/255≈0.376 and
            // 151/255≈0.592.
            result[count] = (hexValueStr.toInt(16).toFloat() / 255.0f)
            count++
        }

        return result
    }
}
