/*
 * Stand-in for the device's EGL and GL driver, on the test class path only: it replaces
 * android-all's EGLContext, whose getEGL() needs the native EGL library. Its EGL10 hands out
 * display, config (RGB565, 16-bit depth), surface and context objects and reports success. Each
 * context's GL implements GL10, GL11 and GL11Ext: glGen* gives out new names, glGetString names
 * the extensions it accepts calls for, other glGet* leave their outputs at 0, glGetError reports
 * no error, and nothing is drawn. It counts the frames shown (swaps); while a host paces the
 * display, like a screen's refresh, each shown frame waits for the host's allowFrame (a second at
 * the most).
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public abstract class EGLContext {

    /** Frames shown so far by eglSwapBuffers. */
    public static volatile long swaps;

    /** Whether a host paces the display. */
    public static volatile boolean paced;

    private static final Semaphore REFRESH = new Semaphore(0);

    /** Lets the next frame be shown. */
    public static void allowFrame() {
        REFRESH.release();
    }

    private static final EGL EGL_INSTANCE = (EGL) proxy(new StandInEgl(), EGL10.class, EGL11.class);

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();

    private static Object proxy(InvocationHandler handler, Class<?>... types) {
        return Proxy.newProxyInstance(EGLContext.class.getClassLoader(), types, handler);
    }

    /**
     * false, 0 or null for the type; Object's own methods by identity.
     */
    private static Object plain(Object proxy, Method method, Object[] args) {
        if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    return "stand-in " + method.getDeclaringClass().getSimpleName();
            }
        }
        Class<?> type = method.getReturnType();
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == float.class) return 0f;
        return null;
    }

    private static final class StandInContext extends EGLContext {
        private final GL gl = (GL) proxy(new StandInGl(), GL10.class, GL11.class, GL11Ext.class);

        @Override
        public GL getGL() {
            return gl;
        }
    }

    private static final class StandInGl implements InvocationHandler {
        private int lastName;

        @Override
        public synchronized Object invoke(Object proxy, Method method, Object[] args) {
            String name = method.getName();
            if (name.startsWith("glGen") && args.length == 3) {
                int[] names = (int[]) args[1];
                for (int i = 0; i < (Integer) args[0]; i++) {
                    names[(Integer) args[2] + i] = ++lastName;
                }
                return null;
            }
            if (name.startsWith("glGen") && args.length == 2) {
                for (int i = 0; i < (Integer) args[0]; i++) {
                    ((IntBuffer) args[1]).put(++lastName);
                }
                return null;
            }
            if (name.equals("glGetString")) {
                return (Integer) args[0] == GL10.GL_EXTENSIONS
                        ? "GL_OES_draw_texture GL_OES_point_size_array GL_OES_point_sprite" : "stand-in";
            }
            return plain(proxy, method, args);
        }
    }

    private static final class StandInEgl implements InvocationHandler {
        private final EGLDisplay display = new EGLDisplay() {
        };
        private final EGLConfig config = new EGLConfig() {
        };

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            switch (method.getName()) {
                case "eglGetDisplay":
                    return display;
                case "eglInitialize":
                    if (args[1] != null) {
                        ((int[]) args[1])[0] = 1;
                        ((int[]) args[1])[1] = 0;
                    }
                    return true;
                case "eglChooseConfig":
                    return giveConfig((EGLConfig[]) args[2], (int[]) args[4]);
                case "eglGetConfigs":
                    return giveConfig((EGLConfig[]) args[1], (int[]) args[3]);
                case "eglGetConfigAttrib":
                    ((int[]) args[3])[0] = attribute((Integer) args[2]);
                    return true;
                case "eglCreateContext":
                    return new StandInContext();
                case "eglCreateWindowSurface":
                case "eglCreatePbufferSurface":
                case "eglCreatePixmapSurface":
                    return new EGLSurface() {
                    };
                case "eglSwapBuffers":
                    try {
                        if (paced) {
                            REFRESH.tryAcquire(1, TimeUnit.SECONDS);
                        }
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    swaps++;
                    return true;
                case "eglGetError":
                    return EGL10.EGL_SUCCESS;
                case "eglQueryString":
                    return "stand-in";
                default:
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : plain(proxy, method, args);
            }
        }

        private boolean giveConfig(EGLConfig[] configs, int[] count) {
            if (configs != null && configs.length > 0) {
                configs[0] = config;
            }
            count[0] = 1;
            return true;
        }

        private static int attribute(int attribute) {
            switch (attribute) {
                case EGL10.EGL_RED_SIZE:
                case EGL10.EGL_BLUE_SIZE:
                    return 5;
                case EGL10.EGL_GREEN_SIZE:
                    return 6;
                case EGL10.EGL_DEPTH_SIZE:
                    return 16;
                default:
                    return 0;
            }
        }
    }
}
