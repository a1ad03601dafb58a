/*
 * Response to publishing a post. It holds a timeline string, the new feed id as a String, and an
 * Items wrapper whose list of ResultMessageVO entries each carry an int feed id.
 */
package com.zendania.dataprovider;

import java.util.ArrayList;

public class PublishNewsResultVO extends ResponseResult {
    private static final long serialVersionUID = 1L;

    private String timeline;
    private String feedId;
    public Items items;

    /**
     * Items is an inner, non-static class, so creating one needs an enclosing PublishNewsResultVO
     * instance, e.g. vo.new Items().
     */
    public class Items {
        public ArrayList<ResultMessageVO> item;

        public ArrayList<ResultMessageVO> getItems() {
            return this.item;
        }

        public void setItems(ArrayList<ResultMessageVO> item) {
            this.item = item;
        }
    }

    /**
     * Static nested, so it can be created on its own. Its feed id is an int, while the outer class
     * keeps its feed id as a String.
     */
    public static class ResultMessageVO {
        private int feedId;

        public int getFeedId() {
            return this.feedId;
        }

        public void setFeedId(int feedId) {
            this.feedId = feedId;
        }
    }

    public String getFeedId() {
        return this.feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getTimeline() {
        return this.timeline;
    }

    public void setTimeline(String timeline) {
        this.timeline = timeline;
    }
}
