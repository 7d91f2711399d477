package com.nornetor.android.messaging;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.nornetor.array.ArrayUtils;

/**
* Delivers messages with optional object payloads to listeners on the handler's thread.
*/
public class MessageDispatcher extends Handler
{
	/**
	 * Holds object payloads between enqueue and handleMessage; a message's arg2 is the slot index,
	 * and -1 means the payload, if any, is carried in the message's obj.
	 */
	private Object[] pendingMessages = new Object[64];
	
	/**
	* messages can be sent from any thread; object payloads are parked in a shared slot table.
	*/
	private void enqueue(Object obj, int opCode, int data1)
	{
	  int idx = -1;
	  if (obj != null)
	  {
  	  synchronized (pendingMessages)
  	  {	
  	  	idx = ArrayUtils.indexOfNull(pendingMessages);
  	  	if (idx != -1) pendingMessages[idx] = obj;
  	  }
  	  // When all 64 slots are taken, the payload travels in the message's obj and the message
  	  // goes out with arg2 set to -1.
  	  if (idx == -1)
  	  {
  	  	Log.e("sendIntIntObjArrayMessage", "m_aMessageObjects overflow!"); 
  	  }
  	}
	  synchronized (this)
	  {
      Message msg = obtainMessage(); 
      msg.what = opCode; 
      msg.arg1 = data1; 
      // handleMessage reads this slot and frees it, so each slot is used by exactly one message.
      msg.arg2 = idx; 
      if (idx == -1) msg.obj = obj;
      sendMessage(msg);
	  }
	}
	

	public void dispatch(AdEventListener listener, int opCode)
	{
	 // Integer.MIN_VALUE in arg1 marks that no int argument was given.
	 enqueue(listener, opCode, Integer.MIN_VALUE);
	}
	
	public void dispatchWithArg(AdEventListener listener, int opCode, int data1)
	{
		enqueue(listener, opCode, data1);
	}
	
	public void dispatchWithArgs(AdEventListener listener, int opCode, int data1, Object[] data)
	{
	 // The listener goes at index 0 and handleMessage strips it off, so the listener sees only the
	 // caller's data.
	 Object[] x = new Object[data.length + 1];
	 System.arraycopy(data, 0, x, 1, data.length);
	 x[0] = listener;
	 enqueue(x, opCode, data1);
	}	
	
	public void dispatchWithObject(AdEventListener listener, int opCode, Object data)
	{
	 dispatchWithArgs(listener, opCode, Integer.MIN_VALUE, new Object[] { data });
	}	
	
    @Override
    public void handleMessage(Message msg)
    {
    	Object objData = null;
    	int objIdx = msg.arg2;
      if (objIdx != -1)
      {
        synchronized (pendingMessages)
        {
        	objData = pendingMessages[objIdx];
        	pendingMessages[objIdx] = null;
        }
      }
      else objData = msg.obj;
      
      Object[] args = null;
      AdEventListener listener;
      // A bare listener payload means args stays null for onMessage.
      if (objData instanceof Object[])
      {
      	// trim the listener out of the payload
      	Object[] v = (Object[])objData;
      	listener = (AdEventListener)v[0];
      	args = new Object[v.length - 1];
      	System.arraycopy(v, 1, args, 0, args.length);
      }
      else
      {
      	listener = (AdEventListener)objData;
      }
      listener.onMessage(msg.what, msg.arg1, args);
    }
}
