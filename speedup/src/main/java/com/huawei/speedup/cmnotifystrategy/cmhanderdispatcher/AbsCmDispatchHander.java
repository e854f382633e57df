package com.huawei.speedup.cmnotifystrategy.cmhanderdispatcher;

import com.huawei.speedup.cmconnect.CMConstants;
import com.huawei.speedup.cmconnect.CMReqMessageOppoHandler;
import com.huawei.speedup.cmconnect.impl.CMConnectMessage;
import com.huawei.speedup.cmconnect.impl.CMManager;
import com.huawei.speedup.cmnotifystrategy.ICMNoticeHandler;
import com.huawei.speedup.cmnotifystrategy.defaultimpl.DefaultCmNoticeHandler;
import com.huawei.speedup.common.BunActivator;
import com.huawei.speedup.log.Log;
import com.huawei.speedup.utils.ArrayUtil;
import com.huawei.speedup.utils.FormatTransfer;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 
 * This class defines the dispatching of cm request messages
 * 
 * Each sub class of AbsCmDispatchHander should complete the following
 * 1.define your own implementation of ICmNoticeHandler
 * 2.if the class need initialization params, define the param list
 * 3.register service in service platform so that the CmessageManager would call
 * 
 *
 */
public abstract class AbsCmDispatchHander implements CMReqMessageOppoHandler
{
	
	/*
	 * the key is a CmdType
	 * the value is the handler class for that CmdType
	 * */
	protected final Map<String, Class<? extends ICMNoticeHandler>> listNameClassPair = new HashMap<String, Class<? extends ICMNoticeHandler>>() ;
	
	/*
	 * the key is a handler class
	 * the value is the list of constructor param types and values for that class
	 * */
	protected final Map<Class<? extends ICMNoticeHandler>, ClassTypeParamPair[]> listClsInitParams = new HashMap<Class<? extends ICMNoticeHandler>, ClassTypeParamPair[]>() ;
	
	/*
	 * pair class 
	 * */
	public class ClassTypeParamPair
	{
		private Class<?> clstype = null ;
		private Object param = null ;
		
		public ClassTypeParamPair(Class<?> clstype, Object param)
		{
			this.clstype = clstype ;
			this.param = param ;
		}
		public Class<?> getClstype() {
			return clstype;
		}
		public void setClstype(Class<?> clstype) {
			this.clstype = clstype;
		}
		public Object getParam() {
			return param;
		}
		public void setParam(Object param) {
			this.param = param;
		}
	}

	protected AbsCmDispatchHander()
	{
		// regNameHandlerPairs runs during construction, before subclass field initializers, so it
		// must not rely on subclass fields. Registration below only sees the keys it added.
		this.regNameHandlerPairs() ;
		
		Iterator<String> handlers = this.getHandlerHeads().iterator() ;
		while(handlers.hasNext())
		{
			String currentHandler = handlers.next() ;
			// Each CmdType is registered under its own key. BunActivator ignores this call while
			// its context is null, so BunActivator.init must run before any dispatcher is built.
			BunActivator.registerService(CMReqMessageOppoHandler.class, this.getCurrentKey(currentHandler), this) ;
		}
	}
	
	/**
	 * get the corresponding handler class according to the CmdType 
	 * 
	 * @param pnameCmdType i.e. CmdType
	 * @return
	 */
	public Class<? extends ICMNoticeHandler> getPairedClass(String pnameCmdType)
	{
		Class<? extends ICMNoticeHandler> handlercls = listNameClassPair.get(pnameCmdType) ;
		
		// An unknown or missing CmdType, including a null parse result, falls back to the handler
		// that replies with a failure.
		if(null == handlercls)
		{
			Log.e(this.getTag(), "CmdType dose not recognized") ;
			handlercls = DefaultCmNoticeHandler.class ;
		}
		
		return handlercls ;
	}
	
	protected String getTag()
	{
		return this.getClass().getSimpleName() ;
	}
	
	/**
	 * 
	 * @param currentHandler return the registered key for cm service
	 * @return
	 */
	protected String getCurrentKey(String currentHandler)
	{
		// Key is the CmdType with "_0" appended, e.g. "Foo" becomes "Foo_0". Register and
		// unregister must build it the same way.
		return currentHandler + "_" + 0;
	}
	
	protected Set<String> getHandlerHeads()
	{
		// This is a live view of the map. Adding pairs later changes what unregisterServices
		// removes, but not what was already registered.
		return this.listNameClassPair.keySet() ;
	}
	
	/**
	 * unregister the cm servers
	 */
	public void unregisterServices()
	{
		Iterator<String> handlers = this.getHandlerHeads().iterator() ;
		while(handlers.hasNext())
		{
			String currentHandler = handlers.next() ;
			BunActivator.unregisterService(CMReqMessageOppoHandler.class, this.getCurrentKey(currentHandler)) ;
		}
	}
	
	/**
	 * 
	 * register the name-className pairs
	 * override this to register more 
	 */
	abstract public void regNameHandlerPairs() ;

	/**
	 *cm service call function
	 *first match the CmdType and corresponding handler class
	 *Second, if the corresponding handler class needs init params, then...
	 *at last, choose an zero param or none zero param constructor and do the processing logic
	 */
	@Override
	public void requestMessage(CMConnectMessage msg) 
	{
		// Null or empty content is dropped without any reply, because no sequence id can be read
		// from it.
		if(null == msg || !ArrayUtil.isStringValid(msg.getMessageContent()))
		{
			Log.e(this.getTag(), "requestMessage msg is null") ;
			return ;
		}
		
		String stringcmdtype = FormatTransfer.getStringFromJson(msg.getMessageContent(), CMConstants.CM_MSGEM_CMDTYPE);
		String sequenceId = FormatTransfer.getStringFromJson(msg.getMessageContent(), CMConstants.CM_MSGEM_SEQUENCEID);
		
		Log.d(this.getTag(), "parsed cmd type:" + stringcmdtype) ;
		
		Class<? extends ICMNoticeHandler> handlercls = this.getPairedClass(stringcmdtype) ;
		
		Log.d(this.getTag(), "handler class : " + handlercls.getName()) ;
		
		// Classes with registered parameters need a public constructor taking exactly those types
		// in that order. Any other class needs a public no-argument constructor.
		if(this.listClsInitParams.containsKey(handlercls))
		{
			ClassTypeParamPair[] ctps = this.listClsInitParams.get(handlercls) ;
			
			Class<?>[] ctpcls = new Class<?>[ctps.length] ;
			Object[] ctpobj = new Object[ctps.length] ;
			
			for(int i = 0; i < ctps.length; ++i)
			{
				ctpcls[i] = ctps[i].getClstype() ;
				ctpobj[i] = ctps[i].getParam() ;
			}
			
			Exception exception = null; 
			
			try 
			{
				// A new handler instance is created for every message, so handlers keep no state
				// between requests.
				ICMNoticeHandler handler = handlercls.getConstructor(ctpcls).newInstance(ctpobj) ;
				handler.dealwithCMRequest(msg) ;
			} 
			catch (SecurityException e) {
				exception = e;
			} catch (NoSuchMethodException e) {
				exception = e;
			} catch (IllegalArgumentException e) {
				exception = e;
			} catch (InstantiationException e) {
				exception = e;
			} catch (IllegalAccessException e) {
				exception = e;
			} catch (InvocationTargetException e) {
				exception = e;
			}
			finally{
				// Only reflection failures are caught here, and each one sends a failure reply
				// carrying the original sequence id. Runtime exceptions from dealwithCMRequest
				// propagate to the caller.
				if (exception != null) {
					Log.e(this.getTag(), exception.getMessage()) ;
					CMManager.getInstance().reciveMessageOppo(CMConnectMessage.generateFailedCMMsgWithSequenceId(
							stringcmdtype, sequenceId, CMConstants.DEFAULT_FAIL_CODE, CMConstants.EXP_RETURN_MSG));
				}
			}
		}
		else
		{
			Exception e = null;
			try 
			{
				handlercls.newInstance().dealwithCMRequest(msg) ;
			} 
			 catch (InstantiationException iex) {
				e = iex;
			} catch (IllegalAccessException iex) {
				e = iex;
			}
			finally{
				if (e != null) {
					Log.e(this.getTag(), e.getMessage()) ;
					CMManager.getInstance().reciveMessageOppo(CMConnectMessage.generateFailedCMMsgWithSequenceId(
							stringcmdtype, sequenceId, CMConstants.DEFAULT_FAIL_CODE, CMConstants.EXP_RETURN_MSG));
				}
			}
		}
	}

	/**
	 * a helper function to register name handler pair, i.e. a CmdType and its handler class
	 * 
	 * @param pnamecmdtype
	 * @param phandlercls
	 */
	protected void appendNameHandlerPair(String pnamecmdtype, Class<? extends ICMNoticeHandler> phandlercls)
	{
		this.listNameClassPair.put(pnamecmdtype, phandlercls) ;
	}
	
	/**
	 * a helper function to register handler initialization params
	 * 
	 * @param phandlercls the key in the listClsInitParams
	 * @param pclsInitParam the value in the listClsInitParams
	 */
	protected void appendHandlerInitParam(Class<? extends ICMNoticeHandler> phandlercls, ClassTypeParamPair... pclsInitParam)
	{
		// A later call for the same class replaces the earlier parameters. Calling with no pairs
		// stores an empty array, which selects the no-argument constructor through reflection.
		this.listClsInitParams.put(phandlercls, pclsInitParam) ;
	}
}
