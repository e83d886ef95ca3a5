/*
 * Bridges Java to the native avamulticast library: StartRtsp and StopRtsp are native, and CallBack
 * passes an integer status to the listener set through setCallBackListener, dropping it when none
 * is set. A load failure is only logged, so later native calls then fail.
 */
package cn.com.melvonex.ebook;

import android.util.Log;

public  class JniHandler {

	/**
	 * 回调监听接口
	 */
	public interface CallBackListener{
		void result(int status);
	}

   private  CallBackListener callBackListener;

	 public void setCallBackListener(CallBackListener callBackListener) {
		 this.callBackListener = callBackListener;
	 }


	 public  native void StartRtsp(String ip);

	 public  native void StopRtsp();


	 public void CallBack(int status){
		 if(callBackListener!=null){
			callBackListener.result(status);
		 }
	 }

	static {
		try {
			System.loadLibrary("avamulticast-lib");
		} catch (UnsatisfiedLinkError e) {
			Log.e("oywf","load jni lib occur error:  "+e.getMessage());

		}
	}
}
