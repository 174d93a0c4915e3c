/*
 * Process-wide singleton that hands out message ids. It gives a short sequence cycling from 1 to
 * 32766, and local message ids in 90000000–99999999 derived from the clock, which isLocalMsgId
 * recognises by that range.
 */
package com.jalverix.guishui.im.msgid;

public class MsgIdGenerator {
    private static MsgIdGenerator instance = new MsgIdGenerator();

    private volatile short sequence = 0;// 1-32766
    private volatile long lastLocalId = 0;

	private MsgIdGenerator()
	{

	}

    public static MsgIdGenerator getInstance() {
        return instance;
    }

    public short nextSequence(){
    	synchronized(this){
    		++sequence;
    		// Reaching Short.MAX_VALUE (32767) resets the sequence to 1, so it never returns 0 or
    		// 32767.
    		if(sequence >= Short.MAX_VALUE)
    		{
    			sequence=1;
    		}
    		return sequence;
    	}
    }
    /**
     * 本地临时消息的id，避免和服务一侧冲突
     */
    public int nextLocalMsgId(){
    	int localId = 0;
    	synchronized (this) {
    		// Takes the last seven digits of the millisecond clock plus 90000000; a clock ending
    		// in 1234567 gives 91234567.
    		localId = (int)(System.currentTimeMillis()%10000000)+ 90000000;
            // An id not above the previous one follows it by one, wrapping back to 90000000.
            if(localId <= (int)lastLocalId){
                //说明生成的太快了
                localId = (int)lastLocalId + 1;
                if(localId>=100000000){
                	localId = 90000000;
                }
            }
            lastLocalId = localId;

		}
		return localId;
    }

    public boolean isLocalMsgId(int msgId){
    	if(msgId>=90000000){
    		return true;
    	}
    	return false;
    }
}
