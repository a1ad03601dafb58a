/*
 * Empty RoboGuice activity-group base that adds nothing to RoboActivityGroup.
 */
package com.zendania.activity;

import roboguice.activity.RoboActivityGroup;

public class LxBaseActivityGroup extends RoboActivityGroup {
	
}
