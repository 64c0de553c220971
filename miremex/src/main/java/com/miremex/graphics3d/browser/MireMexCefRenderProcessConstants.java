/*
 * Init property keys for the child process and the stdout prefixes of the port and server id
 * handshake; values follow each prefix directly, untrimmed.
 */
package com.miremex.graphics3d.browser;

public class MireMexCefRenderProcessConstants {
    public static final String MIREMEX_3D_SERVER_INIT_URL = "MireMex.3dServerDefaultUrl";
    public static final String MIREMEX_3D_SERVER_INSTALL_DIR = "MireMex.3dServerInstallDir";
    public static final String PORT_OUTPUT_LINE = "LISTEN PORT:";
    public static final String SERVER_ID_LINE = "SERVER ID:";

}
