/*
 * Holds one parsed version reply: a version number and an interval in seconds.
 */
package com.cyveria.game;

class VersionInfo
{
    public int version;
    public int intervalSeconds;
	final UpdateChecker owner;

	VersionInfo(UpdateChecker owner)
		{ this.owner = owner; }
}
