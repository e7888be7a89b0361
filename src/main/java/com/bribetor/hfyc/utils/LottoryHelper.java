/*
 * Draws a prize by weighted random choice: a number from 0 to 9999 is compared with the running
 * sum of each prize's probability, so probabilities are in ten-thousandths. With probabilities 100
 * and 900, a draw of 0–99 picks the first prize, 100–999 the second, and anything higher gives an
 * empty map. The chosen prize's fields are copied into the result map.
 */
package com.bribetor.hfyc.utils;

import android.util.Log;

import com.bribetor.hfyc.model.RoateLottory;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 获取中奖结果
 */

public class LottoryHelper {

    public static Map<String, Object> roateRate(RoateLottory roateLottory) {
        Map<String, Object> resultMap = new HashMap<String, Object>();
        Random rd = new Random();
        int rate = rd.nextInt(10000);
        int probIndex = 0;
        int index = 1;
        for (RoateLottory rl : roateLottory.getListLottory()) {
            probIndex += rl.getPrizeProb().intValue();
            if (rate < probIndex) {
                // The reported prizeProb is a 1-based position: the last index in the chosen
                // prize's own list with an equal probability, plus one, or 1 if none matches.
                for (int i = 0; i < rl.getListLottory().size(); i++) {
                    if (rl.getPrizeProb().equals(rl.getListLottory().get(i).getPrizeProb())) {
                        index = i + 1;
                    }
                }
                resultMap.put("prizeName", rl.getPrizeName());
                resultMap.put("prizeProb", index);
                resultMap.put("rewardId",rl.getRewardId());
                resultMap.put("prizeId", rl.getPrizeId());
                resultMap.put("prizeJifen", rl.getPrizeJifen());
                resultMap.put("bizId", rl.getBizId());
                resultMap.put("bizType", rl.getBizType());
                resultMap.put("needJifen", rl.getNeedJifen());
                resultMap.put("rewardType", rl.getRewardType());
                Log.e("TAG", "prizeName***********" + rl.getPrizeName() + "prizeProb***************" + index);
                break;
            }
        }
        return resultMap;
    }

}
