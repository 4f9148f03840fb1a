/*
 * Bundles the outcome of a face operation: an int result code, the text looked up for that code,
 * and an untyped content that callers cast, such as an HJFaceFeature on success. Content stays
 * null unless the operation sets it.
 */
package com.hj.biz.bean;

/**
 * 接口返回结果
 */
public class RetMsg {

    /**
     * 结果码，含义见 Constant.resultCodeMap（0 表示成功）
     */
    private int result_code;

    /**
     * 结果说明
     */
    private String result_msg;

    /**
     * 返回内容
     */
    private Object content;

    public int getResult_code() {
        return result_code;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public String getResult_msg() {
        return result_msg;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }
}
