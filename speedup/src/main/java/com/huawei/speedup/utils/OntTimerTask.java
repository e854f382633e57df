package com.huawei.speedup.utils;

import java.util.TimerTask;

/**
 * A task run once by RelativeTimer, cancel() stops it before it runs.
 */
public abstract class OntTimerTask extends TimerTask
{
}
