/*
 * Builds the fallback reply for a command type that has no registered handler. It writes a JSON
 * object with the message type, the sequence id, status "1" and a failure reason, then hands the
 * reply to the CM manager as an outgoing message.
 */
package com.huawei.speedup.cmnotifystrategy.defaultimpl;

import com.google.gson.stream.JsonWriter;
import com.huawei.speedup.cmconnect.CMConstants;
import com.huawei.speedup.cmconnect.impl.CMConnectMessage;
import com.huawei.speedup.cmconnect.impl.CMManager;
import com.huawei.speedup.cmnotifystrategy.ICMNoticeHandler;
import com.huawei.speedup.utils.FormatTransfer;

import java.io.IOException;
import java.io.StringWriter;

public class DefaultCmNoticeHandler implements ICMNoticeHandler {

	@Override
	public void dealwithCMRequest(CMConnectMessage msg) 
	{
		StringWriter sw = new StringWriter() ;
		JsonWriter jw = new JsonWriter(sw) ;
		
		String sequenceId = FormatTransfer.getStringFromJson(msg != null && msg.getMessageContent() != null ? msg.getMessageContent() : "", CMConstants.CM_MSGEM_SEQUENCEID);
		
		try {
			jw.beginObject() ;
			
			jw.name(CMConstants.CM_MSGEM_CMDTYPE).value(msg.getMsgtype()) ;
			// The sequence id is written only when one was parsed from the incoming content, so it
			// can be matched to the request.
			if(sequenceId != null)
			{
				jw.name(CMConstants.CM_MSGEM_SEQUENCEID).value(sequenceId) ;
			}
			// A status of "1" and the fail reason mark this reply as a failure for the given
			// command type.
			jw.name(CMConstants.CM_MSGEM_STATUS).value("1") ;
			jw.name(CMConstants.CM_MSGEM_FAIL_REASON).value("The command " + msg.getMsgtype() + " does not recognized") ;
			
			jw.endObject() ;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		CMConnectMessage message = new CMConnectMessage(sw.toString()) ;
		CMManager.getInstance().reciveMessageOppo(message) ;
	}

}
