/*
 * Carries @Task defaults; annotations on interfaces are not inherited by implementers.
 */
package com.calsatra.base.client.net.base;

import com.calsatra.base.Calsatra;

@Task
public interface TaskInterface extends Calsatra {
	void run();
}
