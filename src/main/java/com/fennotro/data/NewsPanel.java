/*
 * Holds one news text; it is Serializable, so it can be put into an Intent or Bundle.
 */
package com.fennotro.data;

import java.io.Serializable;

public class NewsPanel implements Serializable {
    String news;

    public String getNews() {
        return news;
    }

    public void setNews(String news) {
        this.news = news;
    }
}
