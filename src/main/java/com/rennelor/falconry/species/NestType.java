package com.rennelor.falconry.species;

/** What a species raises its young in. */
public enum NestType { NEST_BOX, STICK_NEST, GROUND_SCRAPE }
