package unnamed;

/**
 * Fields parsed from the "header" object of a template message:
 * title, summary, icon, groupid, groupType, degrade (alternative, strategy
 * with its "default" value), expiretime and action.
 */
class BizHeader {
	String title = "";
	String summary = "";
	String icon = "";
	String groupId = "";
	int groupType = 0;
	int defaultDegradeType = 0;
	String degradeText = "";
	int expireTime = 0;
	String reserved1 = "";
	String reserved2 = "";
	String reserved3 = "";
	/**
	 * Null unless "action" is an array, which is stored wrapped as {"action":[...]}.
	 */
	String clickParam;
	String degradeStrategy;
}
