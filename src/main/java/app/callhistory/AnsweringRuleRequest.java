package app.callhistory;

/**
 * A pending dial-plan lookup for one forwarding destination of a rule: the rule and the slot of
 * its ruleValues the description goes to.
 */
public final class AnsweringRuleRequest {
    public final AnsweringRule target;
    /**
     * Index into the rule's ruleValues, from 0 to 7.
     */
    public final int position;

    public AnsweringRuleRequest(AnsweringRule target, int position) {
        this.target = target;
        this.position = position;
    }
}
