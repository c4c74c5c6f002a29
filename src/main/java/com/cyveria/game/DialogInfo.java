/*
 * Plain data holder for one server message, filled field by field by the code that parses the
 * message and read when the dialog is built. Nothing is checked here: unset ints stay 0 and unset
 * strings stay null. Only the owner is fixed at construction.
 */
package com.cyveria.game;

/**
 * One parsed server message (update, info or licence time). The texts and URLs are null when the
 * message does not name them. The positive, neutral and negative fields come from button0, button1
 * and button2.
 */
class DialogInfo
{
    public String message;
    public String title;
    public String positiveText;
    public String positiveUrl;
    public String neutralText;
    public String neutralUrl;
    public String negativeText;
    public int version;
    /**
     * Licence message only: the first number of the c_time.php reply; 9999 or more means no
     * Continue button.
     */
    public int countdownSeconds;
    public int intervalSeconds;
	/**
	 * The checker that created this object.
	 */
	final UpdateChecker owner;

	DialogInfo(UpdateChecker owner)
		{ this.owner = owner; }
}
