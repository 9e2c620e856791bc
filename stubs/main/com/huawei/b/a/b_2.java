// Stand-in for the callback binder interface of Huawei's multipath system service (device framework, not served here).
package com.huawei.b.a;

public interface b_2 {
}
