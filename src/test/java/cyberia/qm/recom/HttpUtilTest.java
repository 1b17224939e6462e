package cyberia.qm.recom;

import static org.junit.Assert.*;
import com.cyberia.recom.util.HttpUtil;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class HttpUtilTest {
    @Test
    public void http() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> { byte[] b = ex.getRequestURI().toString().getBytes(); ex.sendResponseHeaders(200, b.length); ex.getResponseBody().write(b); ex.close(); });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        String r = HttpUtil.requestCouponData("1,2");
        System.out.println("GOT " + r);
        server.stop(0);
        assertTrue(r.contains("/data.coupon/sid-0/ignore_ids-1,2"));
    }
}
