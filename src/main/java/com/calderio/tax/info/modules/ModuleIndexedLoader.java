/*
 * An LruCache tied to a module that keeps at most maxSize entries, each counting as one.
 */
package com.calderio.tax.info.modules;

final class ModuleIndexedLoader extends android.support.v4.util.LruCache
{
  final MBaseModule module;

  ModuleIndexedLoader(MBaseModule module, int maxSize)
  {
    super(maxSize);
    this.module = module;
  }
}
