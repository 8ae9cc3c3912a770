/* Stand-in for the device's GPU (OpenGL ES 2.0 and GL10): objects get increasing ids, shaders
 * compile and link, framebuffers are complete, nothing is drawn; every other call answers 0/false/null. */
package com.pridevex.roadofkings.standin;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public final class StandInGl implements InvocationHandler {
	private int nextId = 1;

	public static GL20 gl20() {
		return (GL20)Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[] {GL20.class}, new StandInGl());
	}

	public static GL10 gl10() {
		return (GL10)Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] {GL10.class}, new StandInGl());
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		final String name = method.getName();
		final Class<?> type = method.getReturnType();
		if (name.startsWith("glCreate") || (name.startsWith("glGen") && type == int.class)) {
			return nextId++;
		} else if (name.startsWith("glGen")) {
			final IntBuffer ids = (IntBuffer)args[1];
			for (int i = 0; i < (Integer)args[0]; i++) {
				ids.put(ids.position() + i, nextId++);
			}
		} else if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
			// Every shader compiles and every program links; any other queried parameter reads 0,
			// where a real driver gives its actual value.
			final int pname = (Integer)args[1];
			((IntBuffer)args[2]).put(0, (pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS) ? 1 : 0);
		} else if (name.equals("glCheckFramebufferStatus")) {
			return GL20.GL_FRAMEBUFFER_COMPLETE;
		} else if (name.equals("glGetString")) {
			// Gives the same text for any name asked, unlike real OpenGL, which gives the vendor,
			// renderer, version or extensions by name.
			return "OpenGL ES 2.0";
		} else if (name.endsWith("InfoLog")) {
			return "";
		} else if (name.equals("toString")) {
			return "StandInGl";
		} else if (name.equals("hashCode")) {
			return System.identityHashCode(proxy);
		} else if (name.equals("equals")) {
			return proxy == args[0];
		} else if (type == int.class || type == long.class || type == float.class) {
			return type == int.class ? (Object)0 : type == long.class ? (Object)0L : (Object)0f;
		} else if (type == boolean.class) {
			return false;
		}
		return null;
	}
}
