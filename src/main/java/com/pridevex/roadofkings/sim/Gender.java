/*
 * Gender that selects the singular pronouns in encounter text templates.
 */
package com.pridevex.roadofkings.sim;

enum Gender {
	MALE, FEMALE, NEUTER;
}
