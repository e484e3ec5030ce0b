/*
 * Plain integer codes naming a member's role in a group.
 */
package com.db.model;

public interface GradeType {
    int Member = 0;
    int Owner = 1;
    int Admin = 2;
}
