/*
 * Holds a copy of the first four bytes of a received buffer; shorter buffers throw
 * ArrayIndexOutOfBoundsException.
 */
package com.example.ogivitlib3;

public class OgiUsbMsg3 {
	 
	public		byte[] m_vnMessage = {0,0,0,0};

	public OgiUsbMsg3(byte[] i_acBuf)
	{
	
		m_vnMessage[0] = i_acBuf[0];
		m_vnMessage[1] = i_acBuf[1];
		m_vnMessage[2] = i_acBuf[2];
		m_vnMessage[3] = i_acBuf[3];

	}

}
