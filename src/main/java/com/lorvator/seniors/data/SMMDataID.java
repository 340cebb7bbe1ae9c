/*
 * Names the user-profile dictionary types, each carrying the integer id given in its constructor.
 */
package com.lorvator.seniors.data;

public enum SMMDataID {
    //吸烟
    SDItemDictionaryTypeSMOKING(3),
    //身型
    SDItemDictionaryTypeBODY_TYPE(6),
    // 语言
    SDItemDictionaryTypeLANGUAGE(11),
    //宠物
    SDItemDictionaryTypeHAVE_PETS(12),
    //教育
    SDItemDictionaryTypeEDUCATION(21),
    //血缘民族
    SDItemDictionaryTypeETHNICITY(22),
    //身高倍数
    SDItemDictionaryTypeHEIGHT(23),
    //职业
    SDItemDictionaryTypeOCCUPATION(24),
    //性别
    SDItemDictionaryTypeGENDER(26),
    //眼睛颜色
    SDItemDictionaryTypeEYE_COLOR(28),
    //性格
    SDItemDictionaryTypePERSONALITY(29),
    //收入
    SDItemDictionaryTypeINCOME(30),
    //音乐偏好
    SDItemDictionaryTypeMUSIC_PREFER(31),
    //是否有孩子
    SDItemDictionaryTypeHAVE_CHILDREN(34),
    // 宗教信仰
    SDItemDictionaryTypeRELIGION(40),
    //喝酒
    SDItemDictionaryTypeDRINKING(42),
    //政治主张
    SDItemDictionaryTypePOLITICAL(43),
    //头发颜色
    SDItemDictionaryTypeHAIR_COLOR(48),
    //年龄范围
    SDItemDictionaryTypeAGE(52),
    //兴趣爱好
    SDItemDictionaryTypeINTEREST(53);


    /**
     * Set only by the constructor. The ids are sparse and out of step with declaration order, so
     * use getId rather than ordinal(): HEIGHT has ordinal 6 but id 23. There is no reverse lookup
     * from id to constant.
     */
    private int id;

    SMMDataID(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
