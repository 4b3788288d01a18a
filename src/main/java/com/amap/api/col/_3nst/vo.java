/*
 * Result holder whose one public list field is null until assigned.
 */
package com.amap.api.col._3nst;

import java.util.List;

/** 行前可选路线（20011） */
public class vo {
	public List<tn> a;
}
