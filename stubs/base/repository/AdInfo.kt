/*
 * Stand-in for the ad service's ad description (base.repository.AdInfo); the ad service is not
 * rebuilt here: an AdInfo names the ad position it was requested for.
 */
package base.repository

class AdInfo(val name: String)
