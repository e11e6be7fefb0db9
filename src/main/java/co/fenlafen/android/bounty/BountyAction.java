/*
 * Lists the actions a bounty can offer, each optionally tied to an Op and carrying an integer
 * action style. Constructors left out of a declaration default the op to null and the style to 0.
 */
package co.fenlafen.android.bounty;

import co.fenlafen.android.model.Op;

public enum BountyAction {
    NONE,
    EDIT,
    PUBLISH,
    SCHEDULE,
    POST,
    POST_REBOUNTY,
    PAUSE,
    RESUME,
    CLOSE,
    PAY,
    REPLY,
    MESSAGE,
    ONIT,
    DELETE,
    INTERESTED,
    NOT_INTERESTED,
    GAIN_INSIGHTS,
    EDIT_BUNDLE,
    ADD_POSTS,
    REORDER,
    START,
    NEXT,
    SUBMIT_WRONG_ANSWER,
    ADD_QUESTION(2),
    ADD_SUCCESS_MESSAGE(2),
    SHARE(Op.CAN_SOCIAL_POST, 1),
    SEND_RESUME(1),
    RATE(1),
    RESPOND(Op.CREATE_RESPONSE, 1),
    REBOUNTY(1),
    RECOMMEND(1),
    LIKE(Op.SEE_LIKE, 1),
    COMMENT(1),
    BOOKMARK(Op.SEE_FAVORITES, 1),
    CHAT(1),
    ROLEPLAY(1),
    DISMISS(Op.DISMISS_BOUNTY),
    REPORT,
    DUPLICATE,
    DEACTIVATE,
    RETRACT,
    SEND_PAYMENT,
    REMIND_LATER,
    SHOW_REWARD,
    SIMULATE(Op.DEMO),
    RESET(Op.DEMO),
    REQUEST_OFFICIAL_RESPONSE(Op.REQUEST_ROR),
    REJECT(Op.REJECT_CONTENT),
    PIN_TO_TOP(Op.PIN_CONTENT),
    UNPIN_FROM_TOP(Op.PIN_CONTENT),
    CHANGE_RATING_VALUE(Op.CHANGE_RATING_VALUE),
    MOVE_TO_LIST(Op.CHANGE_BOUNTY_LIST),
    MARK_OFFICIAL(Op.EDIT_BADGES),
    UNMARK_OFFICIAL(Op.EDIT_BADGES),
    CANCEL_ROR(Op.CANCEL_ROR),
    TOUCH(Op.CAN_TOUCH);

    /**
     * The Op linked to the action, or null when there is none. Several actions share one op, e.g.
     * PIN_TO_TOP and UNPIN_FROM_TOP both use PIN_CONTENT.
     */
    private final Op op;
    /**
     * Values in use are 0 by default, 1, and 2; ADD_QUESTION and ADD_SUCCESS_MESSAGE are the only
     * actions with 2.
     */
    private final int actionStyle;

    BountyAction() {
        // An int cannot be null, so this resolves to the Op constructor, giving a null op and
        // style 0.
        this(null);
    }

    BountyAction(int actionStyle) {
        this.op = null;
        this.actionStyle = actionStyle;
    }

    BountyAction(Op op) {
        this.op = op;
        this.actionStyle = 0;
    }
    
    BountyAction(Op op, int actionStyle) {
        this.op = op;
        this.actionStyle = actionStyle;
    }

    public int getActionStyle() {
        return actionStyle;
    }

    public Op getOp() {
        return op;
    }
}
