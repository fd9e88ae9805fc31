package com.brisavik.knsdk.common.network.tcp

import com.brisavik.knsdk.tcp.TcpClient

/**
 * 패킷 수신시 콜백을 개별객체로 받는 인터페이스
 */
interface KNTCPDelegate {
    /**
     * 패킷 수신간 처리를 콜백하는 함수
     *
     * @param aTcp [TcpClient] 수신 클라이언트 객체
     * @param aData [ByteArray] 수신받은 데이터
     */
    fun received(aTcp: TcpClient, aData: ByteArray)

    /**
     * 연결 끊어짐에 대한 처리를 콜백하는 함수
     *
     * @param aTcp [TcpClient] 수신 클라이언트 객체
     */
    fun tcpDisconnected(aTcp: TcpClient)
}
