// Stand-in for the UnionPay mobile pay plug-in (which opens its own pay screen and answers with a result xml):
// it reads the order xml from the extras ("xml" bytes, "action_cmd" = "cmd_pay_plugin"), requires a merchantOrderId,
// and answers a result xml <upomp application="LanchPay.Rsp"> with respCode 0000 (paid), 0001 (not paid) or 9999 (bad request).
// Unpaid unless a test calls setPays(true).
package com.unionpay.upomp;

import android.os.Bundle;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class UpompPlugin {
    private static volatile boolean pays = false;

    /** Test setting: true makes the next payments succeed; default false (not paid). */
    public static void setPays(boolean p) {
        pays = p;
    }

    /** Runs the plug-in on the order in extras; returns the result xml (UTF-8). */
    public static byte[] pay(Bundle extras) {
        String merchantId = "";
        String orderId = "";
        String code;
        String desc;
        try {
            if (!"cmd_pay_plugin".equals(extras.getString("action_cmd"))) {
                throw new IllegalArgumentException("unknown action_cmd");
            }
            Document order = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(extras.getByteArray("xml")));
            if (!"LanchPay.Req".equals(order.getDocumentElement().getAttribute("application"))) {
                throw new IllegalArgumentException("not a pay request");
            }
            merchantId = text(order, "merchantId");
            orderId = text(order, "merchantOrderId");
            if (orderId.isEmpty()) {
                throw new IllegalArgumentException("no merchantOrderId");
            }
            code = pays ? "0000" : "0001";
            desc = pays ? "支付成功" : "支付失败";
        } catch (Exception e) {
            code = "9999";
            desc = "订单错误: " + e.getMessage();
        }
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><upomp application=\"LanchPay.Rsp\" version=\"1.0.0\">"
                + "<merchantId>" + merchantId + "</merchantId><merchantOrderId>" + orderId + "</merchantOrderId>"
                + "<respCode>" + code + "</respCode><respDesc>" + desc + "</respDesc></upomp>";
        return xml.getBytes(StandardCharsets.UTF_8);
    }

    private static String text(Document doc, String tag) {
        NodeList nodes = doc.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }
}
