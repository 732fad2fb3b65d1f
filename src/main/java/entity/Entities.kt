package entity

/** The user as the server describes them; [errorCode] is the code of the answer that carried it. */
data class UserInfoEntity(
    var errorCode: Int = 0,
    val uid: Int = 0,
    val user_name: String? = null,
    val head_img: String? = null,
    val member: Int = 0,
    val sex: Int = 0,
    val is_tourist: Int = 1,
    val invite_code: String? = null
)

/** The user's coins and what they are worth. */
data class CoinInfo(val coin: Int = 0, val money: String? = null)
