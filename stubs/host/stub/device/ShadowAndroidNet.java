// Stand-in for the device's HTTP stack, HEAD requests only: Android's HttpURLConnection gives the
// status and headers of a HEAD request that libGDX opens without input, the JVM's refuses to. This
// answers HEAD requests as the device does; every other request goes through libGDX unchanged.
package stub.device;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.backends.android.AndroidNet;
import com.badlogic.gdx.net.HttpStatus;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

@Implements(AndroidNet.class)
public class ShadowAndroidNet {
    @RealObject
    private AndroidNet real;

    @Implementation
    protected void sendHttpRequest(Net.HttpRequest request, Net.HttpResponseListener listener) {
        if (!Net.HttpMethods.HEAD.equalsIgnoreCase(request.getMethod())) {
            Shadow.directlyOn(real, AndroidNet.class, "sendHttpRequest",
                    ClassParameter.from(Net.HttpRequest.class, request),
                    ClassParameter.from(Net.HttpResponseListener.class, listener));
            return;
        }
        // Each HEAD request runs on its own thread outside libGDX's request tracking, so
        // cancelHttpRequest cannot stop it, and the request's redirect setting and content are not
        // applied as AndroidNet applies them.
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                connection.setRequestMethod("HEAD");
                connection.setConnectTimeout(request.getTimeOut());
                connection.setReadTimeout(request.getTimeOut());
                request.getHeaders().forEach(connection::addRequestProperty);
                int status = connection.getResponseCode();
                Map<String, List<String>> headers = connection.getHeaderFields();
                connection.disconnect();
                listener.handleHttpResponse(new Net.HttpResponse() {
                    public byte[] getResult() { return new byte[0]; }
                    public String getResultAsString() { return ""; }
                    public InputStream getResultAsStream() { return new ByteArrayInputStream(new byte[0]); }
                    public HttpStatus getStatus() { return new HttpStatus(status); }
                    public String getHeader(String name) {
                        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                            if (name.equalsIgnoreCase(e.getKey())) return e.getValue().get(0);
                        }
                        return null;
                    }
                    public Map<String, List<String>> getHeaders() { return headers; }
                });
            } catch (Exception e) {
                listener.failed(e);
            }
        }).start();
    }
}
