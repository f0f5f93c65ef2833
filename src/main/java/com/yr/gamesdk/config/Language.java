/*
 * Six language constants, named as written, some with region parts such as zh_rTW.
 */
package com.yr.gamesdk.config;

public enum Language {
    th, vi, zh_rTW, zh_rHK, en, zh_rCN
}
