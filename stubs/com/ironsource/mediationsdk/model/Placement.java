package com.ironsource.mediationsdk.model;

// Stand-in for IronSource's ad placement; the stand-in SDK never rewards, so it carries nothing.

public class Placement {
}
