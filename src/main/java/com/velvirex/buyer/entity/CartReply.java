/*
 * Serializable pair of a reply id and a list of reply URL strings, with public fields and matching
 * accessors. The list is null until set and is passed without copying.
 */
package com.velvirex.buyer.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 购物车回复实体
 */


public class CartReply implements Serializable {

  public int replyId;

  public List<String> replyUrls;

  public List<String> getReplyUrls() {
    return replyUrls;
  }

  public void setReplyUrls(List<String> replyUrls) {
    this.replyUrls = replyUrls;
  }

  public int getReplyId() {
    return replyId;
  }

  public void setReplyId(int replyId) {
    this.replyId = replyId;
  }
}
