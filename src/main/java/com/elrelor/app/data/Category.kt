package com.elrelor.app.data

/** Stable, language-independent category keys. */
enum class Category {
    /**
     * The constant names are the keys; the trailing comments only describe each keyword set.
     */
    CAFE,           // 카페 / Coffee
    RESTAURANT,     // 식당
    CONVENIENCE,    // 편의점
    MART,           // 마트 / 식료품
    TRANSPORT,      // 교통 (택시, 버스, 지하철)
    FUEL,           // 주유
    SHOPPING,       // 쇼핑
    SUBSCRIPTION,   // 구독 (넷플릭스 등)
    ENTERTAINMENT,  // 여가 (영화)
    HEALTH,         // 병원 / 약국
    BILLS,          // 통신 / 공과금 / 보험
    /**
     * Fallback for a null, blank or unmatched merchant.
     */
    OTHER
}
