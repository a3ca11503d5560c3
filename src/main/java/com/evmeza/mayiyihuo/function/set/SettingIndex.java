package com.evmeza.mayiyihuo.function.set;

import com.evmeza.mayiyihuo.common.BaseFragment;

/**
 * 设置标签页。MainActivity 只按类名查找它，没有地方创建它。
 */
public class SettingIndex extends BaseFragment {
}
