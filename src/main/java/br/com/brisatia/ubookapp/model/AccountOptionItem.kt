/*
 * Describes one account option row: its layout kind, the action it triggers, two texts and two
 * integer image fields.
 */
package br.com.brisatia.ubookapp.model

class AccountOptionItem(
    var type: Type,
    var action: Action,
    var title: String,
    var subTitle: String,
    var image: Int,
    var icon: Int
) : BaseModel {
    /**
     * The no-argument form gives the default type, no action, empty texts and zero for both
     * integers.
     */
    constructor() : this(Type.DEFAULT, Action.NONE, "", "", 0, 0)

    /**
     * Each type carries its own integer value, numbered upward from 1.
     */
    enum class Type(val value: Int) {
        DEFAULT(1),
        TITLE_APPS(2),
        ITEM_APPS(3),
        CANCEL_MESSAGE(4)
    }

    enum class Action {
        NONE,
        LOGOUT,
        MANAGE_SUBSCRIPTIONS,
        GO_TO_KIDS,
        GO_TO_TEST,
        GO_TO_APP_BRISATIA,
        GO_TO_APP_MUSIC,
        GO_TO_APP_NEWS,
        GO_TO_APP_KIDS,
        FAQ,
        PURCHASE_HISTORY,
        DIGITAL_LICENSE
    }
}
