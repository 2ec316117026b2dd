/*
 * Rebuilds one SMS record from an ordered list of raw packets. The first packet supplies header
 * fields at fixed offsets: body length, the date and time parts, a five-byte number and the
 * message id. Each later packet supplies body bytes starting at offset 6, and the assembled body
 * is decoded as GB2312.
 */
package com.company.project.utils;

import com.company.project.model.SmsMessage;

import java.nio.charset.Charset;
import java.util.List;

/**
 * 短信内容解析工具类
 */

public class SmsAnalysisUtils {
    /**
     * The first packet must hold at least 19 bytes, and a shorter array throws. An empty list
     * returns a record with empty content and no header fields set.
     */
    public static SmsMessage getSmsMessageByBytes(List<byte[]> smsBytes) throws Exception {
        SmsMessage sms=new SmsMessage();
        byte[] bodyBytes= new byte[0];
        int bodyLength =0;
        int index=0;
        for(int i=0;i<smsBytes.size();i++){
            byte[] contentBytes = smsBytes.get(i);
            if(i==0){
                bodyLength = contentBytes[6] & 0xff;
                bodyBytes = new byte[bodyLength];
                int Y = contentBytes[7] & 0xff;
                int M = contentBytes[8] & 0xff;
                int D = contentBytes[9] & 0xff;
                int H = contentBytes[10] & 0xff;
                int m = contentBytes[11] & 0xff;
                int s = contentBytes[12] & 0xff;
                // The year byte is offset by 2000. No zero padding is added, so single-digit parts
                // stay one digit.
                String time=(Y+2000)+"-"+M+"-"+D+" "+H+":"+m+":"+s;
                byte[] telBytes=new byte[]{contentBytes[13],contentBytes[14],contentBytes[15],contentBytes[16],contentBytes[17]};
                // The five bytes are read as one unsigned 40-bit value. For example, 00 00 00 01
                // 00 gives hex "0000000100", which parses to 256 and is stored as "256".
                String telStr=ByteHexStrUtils.bytesToHexString(telBytes);
                long telLong = Long.parseLong(telStr, 16);
                String tel=telLong+"";
                int smsMsgId = contentBytes[18] & 0xff;
                sms.setDatetime(time);
                sms.setPhoneNum(tel);
                sms.setSmsMessageId(smsMsgId);
                sms.setMessageType(0);
            }else{
                // index continues across packets and stops at bodyLength. Any unfilled body bytes
                // stay zero.
                for(int n=0;n<bodyLength&&n<13&&index<bodyLength;n++){
                    bodyBytes[index]=contentBytes[n+6];
                    index++;
                }
            }
        }
        // Any zero bytes left unfilled decode as NUL characters in the content.
        String body = new String(bodyBytes, Charset.forName("gb2312"));
        sms.setContent(body);
        return sms;
    }
}
