/*
 * Keeps a fixed array of fitness tips and returns one picked at random on each call.
 */
package plb.qdlcz.com.qmplb.tools;

import java.util.Random;

/**
 * 随机的健身小贴士
 */
public class RandomTips {

    private static final String[] TIPS = {
            "运动前先热身5到10分钟，让关节和肌肉慢慢进入状态。",
            "训练中少量多次地补水，别等口渴了再喝。",
            "力量训练后给同一块肌肉留出48小时左右的恢复时间。",
            "动作标准比重量更重要，姿势不对宁可减轻负重。",
            "饭后一小时内不宜剧烈运动，给肠胃一点时间。",
            "每周至少150分钟中等强度的有氧运动，心肺会感谢你。",
            "练完记得拉伸，能减轻第二天的肌肉酸痛。",
            "睡眠是最好的恢复，保证每晚7到8小时。",
            "训练后及时补充蛋白质，帮助肌肉修复。",
            "循序渐进地加量，坚持比一次练到极限更有效。"
    };

    /**
     * One shared Random is created once, not per call.
     */
    private static final Random RANDOM = new Random();

    public static String getRandomTip() {
        // nextInt(TIPS.length) gives an index from 0 to length - 1, so every tip can be picked and
        // the index stays in range.
        return TIPS[RANDOM.nextInt(TIPS.length)];
    }
}
