package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvovio.tccall.message.data.MessageSend;
import com.calvovio.tccall.models.MemberResult;
import com.calvovio.tccall.models.RequestObjectResult;
import com.calvovio.tccall.models.RequestTypeResult;
import com.calvovio.tccall.models.TnmsCallTimeResult;
import com.calvovio.tccall.models.TnmsCallTryResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;

/** Drives the stand-in server over real HTTP and reads its answers with the app's own models. */
public class ServiceServerTest {
    private static final String UID = "05071000001";
    private final Gson gson = new Gson();
    private ServiceServer server;

    @Before
    public void setUp() {
        server = ServiceServer.start();
        server.reset();
    }

    @Test
    public void memberGetAnswersTheMemberAskedFor() throws IOException {
        MemberResult school = gson.fromJson(get("member_get", "{\"user_id\":\"05071000002\"}"), MemberResult.class);
        assertTrue(school.isResult_stat());
        assertEquals(3, school.getResult_obj().getMb_level());
        assertFalse(gson.fromJson(get("member_get", "{\"user_id\":\"0000\"}"), MemberResult.class).isResult_stat());
    }

    @Test
    public void tokenEndpointsRefuseAWrongTokenAndListWhatWasSent() throws IOException {
        String token = gson.fromJson(post("member_tk.php", "c_code", "TC7Q2M9X", null), RequestObjectResult.class).getResult_obj().get("token");
        assertFalse(gson.fromJson(post("message_book_group_list.php", null, null, "wrong"), RequestObjectResult.class).isResult_stat());

        RequestObjectResult sent = gson.fromJson(post("message_send_set.php", "send_list", "h,홍길동:01031110001,:0212345678", token), RequestObjectResult.class);
        assertTrue(sent.getResult_msg(), sent.isResult_stat());
        long wrNo = Long.parseLong(sent.getResult_obj().get("wr_no"));

        RequestTypeResult<ArrayList<MessageSend>> list = gson.fromJson(post("message_send_list.php", "last_id", "0", token),
                new TypeToken<RequestTypeResult<ArrayList<MessageSend>>>() {}.getType());
        assertEquals(1, list.getResult_obj().size());
        MessageSend row = list.getResult_obj().get(0);
        assertEquals(wrNo, row.getETC4());
        assertEquals("01031110001,0212345678", row.getPHONE());
        assertEquals("0212345678:200", row.getFAILURE_CODE()); // a landline cannot take a text
        assertEquals(110, row.getRSLT());
        assertEquals(1, server.sentMessages().size());
    }

    @Test
    public void callResultReportsTimeAndFeeOfTheOpenedCall() throws Exception {
        TnmsCallTryResult tried = gson.fromJson(get("tnms_call_try", "{\"user_id\":\"" + UID + "\",\"callee_number\":\"01031110001\"}"), TnmsCallTryResult.class);
        assertTrue(tried.isResult_stat());
        assertEquals("05071000001", tried.getResult_obj().getMapping_number());
        Thread.sleep(1100);
        int idx = tried.getResult_obj().getCall_idx();
        TnmsCallTimeResult result = gson.fromJson(get("tnms_call_result", "{\"user_id\":\"" + UID + "\",\"call_idx\":\"" + idx + "\"}"), TnmsCallTimeResult.class);
        int seconds = result.getResult_obj().getCall_time();
        assertEquals(idx, result.getResult_obj().getCall_idx());
        assertTrue(seconds >= 1);
        assertEquals((seconds + 9) / 10 * 13, result.getResult_obj().getFee_amt());
    }

    private String get(String type, String json) throws IOException {
        String params = URLEncoder.encode(Base64.getMimeEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)), "UTF-8");
        return read((HttpURLConnection) new URL(server.homeUrl() + "/api/" + type + ".php?params=" + params).openConnection());
    }

    /** A multipart post to the app server with mb_no, user_id and one more part. */
    private String post(String endpoint, String name, String value, String token) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.appServerUrl() + endpoint).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0undary");
        if (token != null) c.setRequestProperty("Token", token);
        StringBuilder body = new StringBuilder();
        for (String[] part : new String[][]{{"mb_no", "1"}, {"user_id", UID}, {"callback_type", "SAFE"}, {"sms_type", "sms"},
                {"message", "내일 현장학습"}, {name == null ? "x" : name, value}}) {
            body.append("--b0undary\r\nContent-Disposition: form-data; name=\"").append(part[0]).append("\"\r\n\r\n").append(part[1]).append("\r\n");
        }
        body.append("--b0undary--\r\n");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return read(c);
    }

    private static String read(HttpURLConnection c) throws IOException {
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }
}
