package com.gartenex.android.mvp.bean.response;

/**
 * One element of the book-content reply array: {result:{content}}.
 */
public class JDTBookDetailResponseBean {

    /**
     * The text sits two levels deep; read it with getResult().getContent().
     */
    public Content result;

    public Content getResult() {
        return result;
    }

    public static class Content {
        public String content;

        public String getContent() {
            return content;
        }
    }
}
