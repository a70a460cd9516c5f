/*
 * A standalone main method that parses a fixed JSON sample with org.json and discards the result.
 * A parse error only prints the stack trace.
 */
package com.zalmenia.kuaihaowei.views;

import org.json.JSONException;
import org.json.JSONObject;

public class Test {
    public static void main(String [] args){
        String str = "{\"code\":0,\"message\":\"获取成功\",\"result\":{\"shopclas\":{\"0\":\"全部\",\"1\":\"中餐\",\"5\":\"西餐\"},\"sort\":{\"3\":\"距离最近\"},\"boon\":{\"0\":\"全部\",\"4\":\"免运费\"}}}";
        try {
            JSONObject jsonObject=new JSONObject(str);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
