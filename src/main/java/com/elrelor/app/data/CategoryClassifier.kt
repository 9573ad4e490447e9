/*
 * Maps a free-text merchant string to a Category by scanning an ordered keyword table and
 * returning the category of the first keyword found anywhere in the text. Null, empty or
 * whitespace-only input returns OTHER, and so does text that contains no keyword.
 */
package com.elrelor.app.data

/**
 * Rule-based, on-device merchant classifier. Rules are keyword/merchant substring
 * matches across languages. Text is normalized: lowercased and
 * whitespace-trimmed. Order matters — the first matching category wins.
 */
object CategoryClassifier {

    /**
     * Keywords are lowercased when compared, so mixed-case entries such as "GS25" or "Grab" still
     * match. Overlapping keywords are resolved by position: "Uber Eats" hits RESTAURANT's "uber
     * eats" before TRANSPORT's "uber", and "KTX" hits TRANSPORT's "ktx" before BILLS' "kt".
     */
    private val RULES: List<Pair<Category, List<String>>> = listOf(
        Category.CAFE to listOf(
            "스타벅스", "starbucks", "이디야", "ediya", "twosome", "투썸", "할리스", "hollys",
            "메가커피", "mega coffee", "빽다방", "paik", "coffee", "cafe", "café", "カフェ",
            "珈琲", "咖啡", "cà phê", "kopi"
        ),
        Category.RESTAURANT to listOf(
            "식당", "restaurant", "식사", "burger", "맥도날드", "mcdonald", "롯데리아", "버거킹",
            "kfc", "배달", "배민", "yogiyo", "요기요", "doordash", "uber eats", "grab food",
            "kitchen", "diner", "bistro", "pizza", "레스토랑", "곰탕", "삼겹살", "회식",
            "ラーメン", "寿司", "餃子"
        ),
        Category.CONVENIENCE to listOf(
            "GS25", "CU", "세븐일레븐", "7-eleven", "7eleven", "이마트24", "minishop",
            "convenience", "편의점", "コンビニ", "便利店"
        ),
        Category.MART to listOf(
            "이마트", "emart", "홈플러스", "homeplus", "롯데마트", "코스트코", "costco",
            "supermarket", "market", "tesco", "carrefour", "walmart", "target", "trader joe",
            "whole foods", "indomaret", "alfamart", "vinmart"
        ),
        Category.TRANSPORT to listOf(
            "택시", "taxi", "uber", "lyft", "kakao t", "카카오 t", "tmap", "티머니",
            "교통", "지하철", "버스", "ktx", "srt", "고속버스", "subway", "transit",
            "MRT", "bullettrain", "新幹線", "電車", "Grab", "Gojek", "rapido", "ola"
        ),
        Category.FUEL to listOf(
            "주유", "gas", "fuel", "shell", "GS칼텍스", "SK에너지", "현대오일", "petrol",
            "유류", "ガソリン", "Pertamina", "Petronas"
        ),
        Category.SHOPPING to listOf(
            "쿠팡", "coupang", "11번가", "지마켓", "옥션", "amazon", "aliexpress", "shopee",
            "lazada", "tokopedia", "flipkart", "myntra", "tiki", "mall", "백화점",
            "department", "신세계", "현대백화점", "롯데백화점", "uniqlo", "h&m", "zara"
        ),
        Category.SUBSCRIPTION to listOf(
            "넷플릭스", "netflix", "youtube premium", "spotify", "apple music", "disney",
            "watcha", "wavve", "tving", "icloud", "google one", "dropbox", "notion",
            "chatgpt", "openai", "github", "구독", "subscription"
        ),
        Category.ENTERTAINMENT to listOf(
            "cgv", "롯데시네마", "메가박스", "cinema", "cinemark", "amc", "노래방", "karaoke",
            "pc방", "PC bang", "playstation", "steam", "concert", "콘서트", "공연", "ticket"
        ),
        Category.HEALTH to listOf(
            "병원", "약국", "pharmacy", "hospital", "clinic", "치과", "dental", "의원",
            "안과", "정형외과", "산부인과", "내과", "drugstore", "GNC", "보건소",
            "한의원", "薬局", "病院", "藥局"
        ),
        Category.BILLS to listOf(
            "통신", "kt", "skt", "lg u+", "uplus", "공과금", "전기", "가스", "한국전력",
            "kepco", "수도", "관리비", "보험", "insurance", "telkomsel", "indihome",
            "vodafone", "airtel", "jio"
        )
    )

    fun classify(merchant: String?): Category {
        // trim() removes only leading and trailing whitespace and keeps inner spacing. A
        // multi-word keyword like "mega coffee" therefore needs the same single space in the text.
        val m = merchant?.lowercase()?.trim() ?: return Category.OTHER
        if (m.isEmpty()) return Category.OTHER
        // Matching is plain substring containment, so a keyword can match inside a longer word.
        // For example, "starbucks gangnam" contains "starbucks" and returns CAFE on the first
        // rule.
        for ((category, keywords) in RULES) {
            for (kw in keywords) {
                if (m.contains(kw.lowercase())) return category
            }
        }
        // Reached only when no keyword from any rule occurs in the text.
        return Category.OTHER
    }
}
