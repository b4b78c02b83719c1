/*
 * Wraps a GL object in a dynamic proxy exposing GL10, GL11 and GL11Ext, so every GL call passes
 * through invoke. Invoke rejects calls made outside the thread named GLThread or while
 * CONFIG.isGLReady is false, then forwards the call and throws on any nonzero GL error.
 */
package org.anddev.andengine.opengl;

import com.ralretix.bomberman.CONFIG;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class DebugGLWrapper implements InvocationHandler {
    private GL mWrapped;
    
    private DebugGLWrapper(GL pWrap)
    {
    	mWrapped = pWrap;
    }
    
	// Checks thread and readiness before each GL call, and the GL error state after it
	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		if (!Thread.currentThread().getName().equals("GLThread"))
		{
			throw new RuntimeException("GL called from wrong thread");
		}
		
		if (CONFIG.isGLReady == false)
		{
			throw new RuntimeException("GL called when not ready");
		}
		
		// The wrapped object must implement GL10, because glGetError is called on it after every
		// forwarded call.
		GL10 gl = (GL10)mWrapped;
		// Exceptions raised inside the GL method arrive wrapped in InvocationTargetException.
		Object r = method.invoke(mWrapped, args);
		
		int error = gl.glGetError();
		if (error != 0)
		{
			throw new RuntimeException("GL ERROR: " + error);
		}
		return r;
	}
	
	public static GL wrap(GL pWrap)
	{
		return (GL) Proxy.newProxyInstance(
	               GL10.class.getClassLoader(),
	               new Class[] { GL10.class, GL11.class, GL11Ext.class },
	               new DebugGLWrapper(pWrap));
	}
}
