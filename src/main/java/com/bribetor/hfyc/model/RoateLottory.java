/*
 * Mutable description of one prize entry: name, probability and count, several ids, rule and type
 * strings, and a list of further entries of the same type, so one object can carry a whole set of
 * prizes. It is filled either through the all-arguments constructor or field by field through the
 * setters, and nothing is validated.
 */
package com.bribetor.hfyc.model;

import java.util.List;

public class RoateLottory {


    /**
     * Probability and count are boxed Integers, so they can be null, as the no-argument
     * constructor leaves them, and auto-unboxing a null throws NullPointerException.
     */
    private String prizeName;
    private Integer prizeProb;
    private Integer prizeNum;

    private String prizeId;
    private String rewardId;
    private String bizId;
    private String needJifen;
    private String rewardRule;
    private String bizType;
    /**
     * needJifen and prizeJifen are strings, so comparing them as numbers needs parsing first.
     */
    private String prizeJifen;
    private String rewardType;

    /**
     * The setter stores the given list reference and the getter returns it, so the holder and the
     * caller share one list and see each other's changes.
     */
    private List<RoateLottory> listLottory;

    public RoateLottory() {
    }

    /**
     * Parameter order differs from field order: listLottory comes fourth, straight after prizeNum
     * and before prizeId, so positional calls must follow this signature, not the field list.
     */
    public RoateLottory(String prizeName, Integer prizeProb, Integer prizeNum, List<RoateLottory> listLottory, String prizeId, String rewardId, String bizId, String needJifen, String rewardRule, String bizType, String prizeJifen, String rewardType) {
        this.prizeName = prizeName;
        this.prizeProb = prizeProb;
        this.prizeNum = prizeNum;
        this.listLottory = listLottory;
        this.prizeId = prizeId;
        this.rewardId = rewardId;
        this.bizId = bizId;
        this.needJifen = needJifen;
        this.rewardRule = rewardRule;
        this.bizType = bizType;
        this.prizeJifen = prizeJifen;
        this.rewardType = rewardType;
    }


    public String getPrizeName() {
        return prizeName;
    }

    public void setPrizeName(String prizeName) {
        this.prizeName = prizeName;
    }

    public Integer getPrizeProb() {
        return prizeProb;
    }

    public void setPrizeProb(Integer prizeProb) {
        this.prizeProb = prizeProb;
    }

    public Integer getPrizeNum() {
        return prizeNum;
    }

    public void setPrizeNum(Integer prizeNum) {
        this.prizeNum = prizeNum;
    }

    public String getPrizeId() {
        return prizeId;
    }

    public void setPrizeId(String prizeId) {
        this.prizeId = prizeId;
    }

    public String getRewardId() {
        return rewardId;
    }

    public void setRewardId(String rewardId) {
        this.rewardId = rewardId;
    }

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public String getNeedJifen() {
        return needJifen;
    }

    public void setNeedJifen(String needJifen) {
        this.needJifen = needJifen;
    }

    public List<RoateLottory> getListLottory() {
        return listLottory;
    }

    public void setListLottory(List<RoateLottory> listLottory) {
        this.listLottory = listLottory;
    }

    public String getRewardRule() {
        return rewardRule;
    }

    public void setRewardRule(String rewardRule) {
        this.rewardRule = rewardRule;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getPrizeJifen() {
        return prizeJifen;
    }

    public void setPrizeJifen(String prizeJifen) {
        this.prizeJifen = prizeJifen;
    }

    public String getRewardType() {
        return rewardType;
    }

    public void setRewardType(String rewardType) {
        this.rewardType = rewardType;
    }
}
