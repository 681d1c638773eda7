package com.alibaba.mobileim.channel.contact;

/**
 * An extra entry of a contact's profile.
 */
public interface IContactExt {
}
