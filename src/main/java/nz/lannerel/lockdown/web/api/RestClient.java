package nz.lannerel.lockdown.web.api;

import retrofit.RestAdapter;

/**
 * Gives the Retrofit client of the app's server.
 */
public class RestClient {

    /** System property naming the server's address; runs and tests point it at their own server. */
    public static final String SERVER_SETTING = "lockdown.server";
    private static final String DEFAULT_SERVER = "https://app-server.example";

    private static API api;
    private static String apiServer;

    /**
     * @return the server's address, without a trailing slash
     */
    public static String server() {
        return System.getProperty(SERVER_SETTING, DEFAULT_SERVER);
    }

    public static synchronized API get() {
        String server = server();
        if (api == null || !server.equals(apiServer)) {
            // FULL logging buffers each body, so callbacks can read response.getBody() again
            api = new RestAdapter.Builder().setEndpoint(server).setLogLevel(RestAdapter.LogLevel.FULL).build().create(API.class);
            apiServer = server;
        }
        return api;
    }
}
