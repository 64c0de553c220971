/*
 * Runs a Py4J gateway server through which a Python process can call into the given entry point,
 * with at most one shared instance, started by startStaticInstance and stopped by
 * stopStaticInstance. The server listens on the port set in the preferences, and each connection
 * it accepts uses the token returned by startStaticInstance as its auth token. The gateway strips
 * stack traces from exceptions it returns. It also refuses to hand back objects of certain classes
 * unless their package or class name is on an allow list.
 */
package com.miremex.internal.util.python;

import com.miremex.internal.util.nf;
import com.miremex.preferences.MireMexPreferences;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.net.ServerSocketFactory;

import py4j.CallbackClient;
import py4j.Gateway;
import py4j.GatewayConnection;
import py4j.GatewayServer;
import py4j.Py4JServerConnection;
import py4j.ReturnObject;

public class PythonConnector implements AutoCloseable {
    /**
     * Fully qualified class names exempted from the return-type check in getReturnObject; filled
     * once by the static initializer.
     */
    private static List<String> allowedTypes = new ArrayList<String>();

    private static PythonConnector staticInstance;

    public static String startStaticInstance(Object entryPoint) {
        if (staticInstance != null) {
            // Only one shared instance may run, so a new start is allowed only after
            // stopStaticInstance.
            throw new IllegalStateException();
        }

        // A fresh random token on each start, returned so that the Python side can authenticate
        // its connections.
        var callbackServerConnectionToken = UUID.randomUUID().toString();
        staticInstance = new PythonConnector(entryPoint, callbackServerConnectionToken);

        return callbackServerConnectionToken;
    }

    public static void stopStaticInstance() {
        if (staticInstance == null) {
            return;
        }

        staticInstance.close();
        // Cleared after shutdown so that a later start is allowed.
        staticInstance = null;
    }

    private final GatewayServer server;

    static {
        allowedTypes.add(new nf(new long[] {-6694517724622748532L, 1099252131993375834L, -7852123973118543332L, 1035110007679904101L, -6127470589773696986L, 5015627115469607789L, -5045559657644530445L}).toString());
        allowedTypes.add(new nf(new long[] {429974107661080461L, 2744189976156024347L, 8930810232576814716L, 2745375573440666020L, 3198932991228528911L, 9068568200333002406L, 9039832942029387613L}).toString());
        allowedTypes.add(new nf(new long[] {3600183493283509426L, -4374273102851964914L, -1760861452968313267L, 8130139305885697553L, -2315944996589216066L, -4395057657591662034L, 7533953172400109335L}).toString());
        allowedTypes.add(new nf(new long[] {-7566244059287155943L, -2170745867709682905L, -5931578290394795046L, -7472286515860813371L, 6623600026769606749L, 3970782318281397022L, 7077865083730098291L, -5217304404396324385L, 2777294151582312631L}).toString());
        allowedTypes.add(new nf(new long[] {-2244049415375306782L, -6514151361614250780L, -4952821010171572136L, 7026634332191217202L, 5967572877627389296L, -3568056341945940895L, 3978243087236559951L, -6465630743401249368L, -179113849205664300L}).toString());
    }

    public PythonConnector(Object entryPoint, String callbackServerConnectionToken) {
        Integer pythonApiPort = MireMexPreferences.getPreferenceStore().getInt("MireMex.PythonAPIPort");

        var callBackClient = new CallbackClient(0, GatewayServer.defaultAddress());
        Gateway gateway = new Gateway(entryPoint, callBackClient) {
            @Override
            public ReturnObject invoke(String objectName, String methodName, List<Object> arguments) {
                ReturnObject rt = super.invoke(objectName, methodName, arguments);

                if (rt != null && rt.getName() != null) {
                    // Looks up the object the call produced, by its id in the gateway.
                    Object result = getObject(rt.getName());

                    if (result instanceof Exception) {
                        Exception exception = (Exception) result;
                        // Empties the stack trace of an exception result before it is passed to
                        // Python, so no Java frames are sent.
                        exception.setStackTrace(new StackTraceElement[0]);
                    }
                }

                return rt;
            }

            @Override
            public ReturnObject getReturnObject(Object object) {
                if (object == null) {
                    return super.getReturnObject(object);
                }

                // Enums are let through whatever their class name.
                boolean isEnum = object.getClass().isEnum();

                // Classes whose name starts with the checked prefix may be returned only from the
                // two listed packages or when named in allowedTypes, and anything else raises
                // UnsupportedOperationException instead of giving a reference; classes outside the
                // prefix pass unchecked.
                if ( !isEnum
                        && object.getClass().getName().startsWith(new nf(new long[] {7413529939429273430L, 3030144632422359592L}).toString()) ) {
                    if ( !object.getClass().getPackageName().equals(new nf(new long[] {-5486398244370173377L, -836936636615639318L, 6403456239275070649L, 1233795993916880331L}).toString())
                            && !object.getClass().getPackageName().equals(new nf(new long[] {7707552279515206224L, -7053473856616095265L, -4246447512719109241L, 7634354445464514611L, -4358361126666009897L, 3693643264373244736L}).toString())
                            && !allowedTypes.contains(object.getClass().getName())) {
                        throw new UnsupportedOperationException();
                    }
                }
                return super.getReturnObject(object);
            }
        };

        // Uses zero connect and read timeouts, no custom commands and the default socket factory;
        // the overridden createConnection gives each accepted socket the auth token.
        server = new GatewayServer(gateway, pythonApiPort, GatewayServer.defaultAddress(), 0, 0, null,
                ServerSocketFactory.getDefault()) {
            @Override
            protected Py4JServerConnection createConnection(Gateway gateway, Socket socket) throws IOException {
                GatewayConnection connection = new GatewayConnection(gateway, socket,
                        callbackServerConnectionToken, null, getListeners());
                // Starts the connection's reading before handing it back to the server.
                connection.startConnection();
                return connection;
            }
        };
        // Listening begins in the constructor, so a connector is already serving once it is built.
        server.start();
    }

    public int getPort() {
        // The port actually bound, which can differ from the preference value when that value is
        // 0.
        return server.getListeningPort();
    }

    @Override
    public void close() {
        // Stops the server and its connections; stopStaticInstance calls this for the shared
        // instance.
        server.shutdown();
    }

}
