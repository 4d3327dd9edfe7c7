// Stand-in for the ironSource SDK (com.ironsource.mediationsdk.model): the placement a reward is for.
package com.ironsource.mediationsdk.model;

/**
 * Holds nothing, unlike ironSource's Placement with its reward name and amount.
 */
public class Placement {
}
