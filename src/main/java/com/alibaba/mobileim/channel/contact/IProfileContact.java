/*
 * Gives read access to one contact's profile: identity and presentation fields, public-account
 * fields, extra entries and seller ratings. It declares only getters, so whatever supplies the
 * profile decides every value.
 */
package com.alibaba.mobileim.channel.contact;

import java.util.List;

/**
 * A contact's profile as the profile API gives it: name, avatar and card, and for a seller the
 * shop and its ratings.
 */
public interface IProfileContact {
    String getShopBenefit();

    String getBuyerRelation();

    String getCreateTime();

    String getProfileName();

    String getAvatarUrl();

    String getSelfDesc();

    String getLid();

    int getGender();

    String getRegion();

    String getPubAccountName();

    String getPubAccountContent();

    List<IContactExt> getContactExt();

    int getUserIdentity();

    String getBgImg();

    String getShopName();

    String getShopUrl();

    long getBuyerRank();

    String getBuyerImg();

    long getSellerRank();

    String getSellerRankImage();

    String getSellerPraiseRate();

    /**
     * Description, service and delivery ratings share one shape: a score and a rate as strings,
     * and a flag as an int.
     */
    String getDescriptionScore();

    int getDescriptionFlag();

    String getDescriptionRate();

    String getServiceScore();

    int getServiceFlag();

    String getServiceRate();

    String getDeliveryScore();

    int getDeliveryFlag();

    String getDeliveryRate();

    int getVipLevel();

    int getPubAccountFollowFlag();

    long getPubAccountId();

    String getIsAliEmployee();
}
