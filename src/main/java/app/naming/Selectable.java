package app.naming;

import com.alibaba.fastjson2.filter.Filter;

/**
 * Marker interface that only extends Filter.
 */
@SuppressWarnings("rawtypes")
public interface Selectable extends Filter {
}
