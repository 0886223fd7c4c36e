package com.evrovan.yhgamebox.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * A page of games with gifts.
 */
public class GameGiftList implements Serializable {
    private List<GameGift> datas;

    public List<GameGift> getDatas() {
        return datas;
    }
}
