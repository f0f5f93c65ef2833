/*
 * Data holder for the float menu answer: a numeric status plus a list of entries, each holding a
 * name and a URL, with toString for logging.
 */
package com.yr.gamesdk.bean;

import java.util.List;

/**
 * The float menu from the server: one DataBean an entry.
 */
public class FloatBean {
    private int status;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // The list prints through DataBean.toString, so one entry named a with URL b shows as
        // data=[a:b].
        return "FloatBean{status=" + status + ", data=" + data + "}";
    }

    public static class DataBean {
        private String name;
        private String url;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            // A null name or url prints as the word null.
            return name + ":" + url;
        }
    }
}
