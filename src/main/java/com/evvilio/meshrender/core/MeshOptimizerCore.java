/*
 * Shrinks lists of baked quads by dropping degenerate and duplicate entries, removing
 * opposite-facing pairs that exactly overlap, and merging adjacent axis-aligned rectangles that
 * share a plane, tint, sprite, lighting flags and a continuous UV mapping. optimizeQuadList drives
 * the work: it first calls ModelDiskCacheManager.getFromCache with a fingerprint of the input and
 * returns any non-null list it gets, otherwise it filters with isDegenerate and QuadFingerprint
 * and hands the survivors to mergeCoplanarQuads. That step turns quads into RectQuadInfo
 * rectangles, culls back-to-back pairs, merges within groups, culls again and rebuilds BakedQuad
 * objects. Shared static AtomicLong counters record how many quads were seen, removed and merged.
 */
package com.evvilio.meshrender.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 模型网格优化核心逻辑
 * <p>
 * 提供 Quad 级别的优化功能：去重、退化检测、共面合并等。
 */
public class MeshOptimizerCore {
    private static final Logger LOGGER = LogManager.getLogger("MapleMeshRender");

    // ===== 统计计数器 =====
    public static final AtomicLong TOTAL_QUADS_EVALUATED = new AtomicLong();
    /**
     * Grows by one for each degenerate or duplicate quad and each pairwise merge, by two for each
     * culled back-to-back pair, and by the size difference on a cache hit; being static and
     * atomic, it accumulates across all calls and threads.
     */
    public static final AtomicLong TOTAL_QUADS_OPTIMIZED = new AtomicLong();
    public static final AtomicLong TOTAL_QUADS_REROUTED = new AtomicLong();
    public static final AtomicLong TOTAL_QUADS_MERGED = new AtomicLong();

    // ===== 单个 Quad 优化工具方法 =====

    public static boolean isDegenerate(BakedQuad quad) {
        // Null quads and arrays from m_111303_ shorter than 32 ints count as degenerate, which
        // makes optimizeQuadList drop them as well.
        if (quad == null)
            return true;
        int[] data = quad.m_111303_();
        if (data == null || data.length < 32)
            return true;

        // Positions are read as the first three float-bit ints of each 8-int vertex record, at
        // offsets 0, 8, 16 and 24.
        float x1 = Float.intBitsToFloat(data[0]);
        float y1 = Float.intBitsToFloat(data[1]);
        float z1 = Float.intBitsToFloat(data[2]);
        float x2 = Float.intBitsToFloat(data[8]);
        float y2 = Float.intBitsToFloat(data[9]);
        float z2 = Float.intBitsToFloat(data[10]);
        float x3 = Float.intBitsToFloat(data[16]);
        float y3 = Float.intBitsToFloat(data[17]);
        float z3 = Float.intBitsToFloat(data[18]);
        float x4 = Float.intBitsToFloat(data[24]);
        float y4 = Float.intBitsToFloat(data[25]);
        float z4 = Float.intBitsToFloat(data[26]);

        // Calculate Normal vectors
        float vx1 = x2 - x1;
        float vy1 = y2 - y1;
        float vz1 = z2 - z1;

        float vx2 = x3 - x1;
        float vy2 = y3 - y1;
        float vz2 = z3 - z1;

        float vx3 = x4 - x1;
        float vy3 = y4 - y1;
        float vz3 = z4 - z1;

        // Cross product of edges v1→v2 and v1→v3; its length is twice the area of triangle (v1,
        // v2, v3).
        float cx1 = vy1 * vz2 - vz1 * vy2;
        float cy1 = vz1 * vx2 - vx1 * vz2;
        float cz1 = vx1 * vy2 - vy1 * vx2;

        // Second triangle (v1, v3, v4); both halves must be near zero, so a quad collapsed to a
        // triangle, e.g. with v2 equal to v1, still passes as non-degenerate.
        float cx2 = vy2 * vz3 - vz2 * vy3;
        float cy2 = vz2 * vx3 - vx2 * vz3;
        float cz2 = vx2 * vy3 - vy2 * vx3;

        float lenSq1 = cx1 * cx1 + cy1 * cy1 + cz1 * cz1;
        float lenSq2 = cx2 * cx2 + cy2 * cy2 + cz2 * cz2;

        // Squared lengths are summed, so the cutoff scales with the fourth power of size: a square
        // of side s gives 2·s⁴, so a side of 0.01 (2e-8) is treated as degenerate while a unit
        // square (2) is not.
        return lenSq1 + lenSq2 < 1e-7f;
    }

    /**
     * 推断 Quad 的剔除面向
     */
    public static Direction inferCullDirection(BakedQuad quad) {
        // Returns null for a null quad or short data, the same cases isDegenerate treats as
        // degenerate.
        if (quad == null)
            return null;
        int[] data = quad.m_111303_();
        if (data == null || data.length < 32)
            return null;

        float x1 = Float.intBitsToFloat(data[0]);
        float y1 = Float.intBitsToFloat(data[1]);
        float z1 = Float.intBitsToFloat(data[2]);
        float x2 = Float.intBitsToFloat(data[8]);
        float y2 = Float.intBitsToFloat(data[9]);
        float z2 = Float.intBitsToFloat(data[10]);
        float x3 = Float.intBitsToFloat(data[16]);
        float y3 = Float.intBitsToFloat(data[17]);
        float z3 = Float.intBitsToFloat(data[18]);
        float x4 = Float.intBitsToFloat(data[24]);
        float y4 = Float.intBitsToFloat(data[25]);
        float z4 = Float.intBitsToFloat(data[26]);

        // Axis-aligned bounds of the four positions; only these extents decide the result, not
        // vertex order or winding.
        float minX = Math.min(Math.min(x1, x2), Math.min(x3, x4));
        float maxX = Math.max(Math.max(x1, x2), Math.max(x3, x4));
        float minY = Math.min(Math.min(y1, y2), Math.min(y3, y4));
        float maxY = Math.max(Math.max(y1, y2), Math.max(y3, y4));
        float minZ = Math.min(Math.min(z1, z2), Math.min(z3, z4));
        float maxZ = Math.max(Math.max(z1, z2), Math.max(z3, z4));

        // A face counts only when it lies on a unit-block boundary plane within 0.001 and spans at
        // least 0.99 on both other axes; e.g. y = 0 everywhere with x and z from 0 to 1 gives
        // DOWN. Tests run DOWN, UP, NORTH, SOUTH, WEST, EAST and the first match wins.
        if (maxY <= 0.001f && (maxX - minX) >= 0.99f && (maxZ - minZ) >= 0.99f)
            return Direction.DOWN;
        if (minY >= 0.999f && (maxX - minX) >= 0.99f && (maxZ - minZ) >= 0.99f)
            return Direction.UP;
        if (maxZ <= 0.001f && (maxX - minX) >= 0.99f && (maxY - minY) >= 0.99f)
            return Direction.NORTH;
        if (minZ >= 0.999f && (maxX - minX) >= 0.99f && (maxY - minY) >= 0.99f)
            return Direction.SOUTH;
        if (maxX <= 0.001f && (maxZ - minZ) >= 0.99f && (maxY - minY) >= 0.99f)
            return Direction.WEST;
        if (minX >= 0.999f && (maxZ - minZ) >= 0.99f && (maxY - minY) >= 0.99f)
            return Direction.EAST;

        // Inset faces, partial faces and faces not on the 0 or 1 planes fall through here.
        return null;
    }

    // ===== Quad 列表级优化 =====

    /**
     * 优化 Quad 列表
     * <p>
     * 执行两个阶段的优化：
     * <ol>
     * <li><b>去重 + 退化剔除</b> - 移除完全相同和退化为线/点的 Quad</li>
     * <li><b>共面合并</b> - 将共面且相邻的 Quad 合并为更大的矩形</li>
     * </ol>
     * <p>
     * 优化结果会被缓存到磁盘，相同模型再次加载时直接复用。
     *
     * @param quads 原始 Quad 列表
     * @return 优化后的 Quad 列表
     */
    public static List<BakedQuad> optimizeQuadList(List<BakedQuad> quads) {
        // The same list instance comes back for null, empty or single-quad input, with no counting
        // and no cache calls.
        if (quads == null || quads.size() <= 1)
            return quads;
        int originalSize = quads.size();
        TOTAL_QUADS_EVALUATED.addAndGet(originalSize);

        // 构建 sprite 列表（定义顺序）
        List<TextureAtlasSprite> spriteList = new ArrayList<>();
        // Keyed by identity, matching the reference comparison of sprites in QuadFingerprint and
        // tryMerge; spriteList keeps first-seen order and skips null quads and null sprites.
        Map<TextureAtlasSprite, Integer> spriteIndex = new IdentityHashMap<>();
        for (BakedQuad q : quads) {
            if (q == null)
                continue;
            TextureAtlasSprite s = q.m_173410_();
            if (s == null)
                continue;
            if (!spriteIndex.containsKey(s)) {
                spriteIndex.put(s, spriteList.size());
                spriteList.add(s);
            }
        }

        // 磁盘缓存查询
        long sourceHash = ModelDiskCacheManager.computeFingerprint(quads);
        // The fingerprint is taken over the unfiltered input, and the same spriteList is passed to
        // both getFromCache and putInCache.
        List<BakedQuad> cached = ModelDiskCacheManager.getFromCache(sourceHash, spriteList);
        if (cached != null) {
            // On a hit the whole filtering and merging pass is skipped; only the net reduction is
            // added, e.g. 10 inputs and 6 cached quads add 4.
            TOTAL_QUADS_OPTIMIZED.addAndGet(originalSize - cached.size());
            return cached;
        }

        // 去重去退化
        List<BakedQuad> optimizedQuads = new ArrayList<>(originalSize);
        // Keeps the first occurrence of each fingerprint in input order; later equal quads are
        // dropped and counted.
        Set<QuadFingerprint> dedupSet = new HashSet<>(originalSize * 2);
        for (BakedQuad q : quads) {
            if (isDegenerate(q)) {
                TOTAL_QUADS_OPTIMIZED.incrementAndGet();
                continue;
            }
            if (dedupSet.add(new QuadFingerprint(q))) {
                optimizedQuads.add(q);
            } else {
                TOTAL_QUADS_OPTIMIZED.incrementAndGet();
            }
        }

        // 共面合并
        if (optimizedQuads.size() > 1) {
            // Merging needs at least two survivors; a single survivor is stored and returned as
            // is.
            optimizedQuads = mergeCoplanarQuads(optimizedQuads);
        }

        // 缓存结果
        ModelDiskCacheManager.putInCache(sourceHash, optimizedQuads, spriteList);
        return optimizedQuads;
    }

    // ===== 共面 Quad 合并 =====

    private static List<BakedQuad> mergeCoplanarQuads(List<BakedQuad> quads) {
        // Returns the given list itself when there is nothing to pair.
        if (quads.size() <= 1)
            return quads;

        // 提取可优化的 Quad
        List<RectQuadInfo> infoList = new ArrayList<>(quads.size());
        List<BakedQuad> unoptimizable = new ArrayList<>();

        for (BakedQuad q : quads) {
            RectQuadInfo info = RectQuadInfo.from(q);
            // Quads that fail RectQuadInfo.from, such as non-rectangular, tilted or direction-less
            // ones, bypass culling and merging and are re-added unchanged.
            if (info != null && info.valid) {
                infoList.add(info);
            } else {
                unoptimizable.add(q);
            }
        }

        // With at most one rectangle nothing can merge, so the original list is returned in its
        // original order and no back-to-back culling happens.
        if (infoList.size() <= 1)
            return quads;

        // 预处理：合并背靠背冗余面
        cullBackToBackQuads(infoList);

        // 按合并条件分组
        // Groups keep the order of their first quad, so an overlay stays after its base.
        Map<Long, List<RectQuadInfo>> groups = new LinkedHashMap<>();
        for (RectQuadInfo info : infoList) {
            // Equal keys only narrow the search; tryMerge rechecks every attribute, so a key
            // collision can at worst put unmergeable rectangles in one group.
            long key = computeGroupKey(info);
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(info);
        }

        List<RectQuadInfo> mergedInfos = new ArrayList<>(infoList.size());

        for (List<RectQuadInfo> group : groups.values()) {
            if (group.size() <= 1) {
                mergedInfos.addAll(group);
                continue;
            }

            // 迭代合并：直到没有可合并的对为止
            boolean merged = true;
            // Each pass rescans from the start after a single merge, because the grown rectangle
            // may now touch a neighbour it was not adjacent to before, e.g. three strips A, B, C
            // become AB, then ABC.
            while (merged) {
                merged = false;
                int n = group.size();
                for (int i = 0; i < n && !merged; i++) {
                    RectQuadInfo a = group.get(i);
                    if (a == null)
                        continue;
                    for (int j = i + 1; j < n; j++) {
                        RectQuadInfo b = group.get(j);
                        if (b == null)
                            continue;
                        RectQuadInfo mergedResult = tryMerge(a, b);
                        if (mergedResult != null) {
                            // The merged rectangle takes a's slot so the group keeps its order,
                            // and b's slot is nulled rather than removed so indices stay valid
                            // until the pass ends.
                            group.set(i, mergedResult);
                            group.set(j, null);
                            merged = true;
                            TOTAL_QUADS_MERGED.incrementAndGet();
                            TOTAL_QUADS_OPTIMIZED.incrementAndGet();
                            break;
                        }
                    }
                }
                // Compacts the nulled slots before the next pass recomputes n.
                group.removeIf(Objects::isNull);
            }

            mergedInfos.addAll(group);
        }

        // 二次预处理：对合并后的面再次进行背靠背剔除，消除可能出现的共面重叠
        cullBackToBackQuads(mergedInfos);

        // 重建 BakedQuad 列表
        List<BakedQuad> result = new ArrayList<>(mergedInfos.size() + unoptimizable.size());
        // Unmergeable quads come first, ahead of all rectangles, so the relative order between the
        // two kinds is not kept.
        result.addAll(unoptimizable);
        for (RectQuadInfo mi : mergedInfos) {
            // Every rectangle, merged or not, is rebuilt through toBakedQuad, so even untouched
            // quads become new BakedQuad instances.
            result.add(mi.toBakedQuad());
        }

        return result;
    }

    /**
     * Packs direction, plane position, tint, sprite hash and the shade and ao flags into one long
     * by shifting and XOR; the fields overlap, so distinct inputs can share a key.
     */
    private static long computeGroupKey(RectQuadInfo info) {
        long dir = info.dir != null ? info.dir.ordinal() : 0;
        // Plane is bucketed at 1/1024 resolution: 0.5 rounds to 512, and 0.50004 also rounds to
        // 512.
        int planeKey = Float.floatToIntBits(Math.round(info.planeCoord * 1024f));
        long lightKey = (info.shade ? 1L : 0L) | (info.ao ? 2L : 0L);

        long key = dir << 48;
        key ^= (long) planeKey << 32;
        key ^= (long) info.tintIndex << 16;
        // Shifted by 2 so the low two bits stay free for lightKey.
        key ^= (info.sprite != null ? info.sprite.hashCode() : 0L) << 2;
        key ^= lightKey;
        return key;
    }

    private static boolean isOpposite(Direction d1, Direction d2) {
        if (d1 == null || d2 == null) return false;
        // Direction ordinals pair as DOWN/UP, NORTH/SOUTH, WEST/EAST (0/1, 2/3, 4/5), so flipping
        // the lowest bit gives the opposite face.
        return (d1.ordinal() ^ 1) == d2.ordinal();
    }

    /**
     * 预处理：合并背靠背冗余面。
     * <p>
     * 功能：在进行常规的面合并前，扫描所有可优化面，如果是两两背靠背且
     * 方向相反的平面，视为相邻方块在边缘网格面上的冗余渲染，直接一并剔除。
     * <p>
     * 逻辑：
     * <ol>
     *   <li>按 (Direction 对 + 平面坐标) 哈希分桶，降低时间复杂度</li>
     *   <li>在桶内检查方向相反且平面坐标与面范围完全重合的面对</li>
     *   <li>若匹配，将这两个面从列表中剔除</li>
     * </ol>
     *
     * @param infoList 待优化的 RectQuadInfo 列表（会被原地修改，剔除匹配的面）
     */
    private static void cullBackToBackQuads(List<RectQuadInfo> infoList) {
        // Fewer than two faces cannot form a pair; the list is left untouched.
        if (infoList.size() <= 1) return;
        
        Map<Long, List<Integer>> buckets = new HashMap<>();
        for (int i = 0; i < infoList.size(); i++) {
            RectQuadInfo info = infoList.get(i);
            if (info == null || info.dir == null) continue;
            
            // 方向组 ID (DOWN-UP: 0, NORTH-SOUTH: 1, WEST-EAST: 2)
            long dirGroup = info.dir.ordinal() / 2;
            // Bucketing uses the same 1/1024 rounding as computeGroupKey; only faces in the same
            // bucket are ever compared.
            int planeKey = Float.floatToIntBits(Math.round(info.planeCoord * 1024f));
            
            // Direction pair goes in the high half and the raw plane bits in the low half, so
            // opposite faces of one axis at the same rounded plane meet in one bucket.
            long bucketKey = (dirGroup << 32) | (planeKey & 0xFFFFFFFFL);
            buckets.computeIfAbsent(bucketKey, k -> new ArrayList<>()).add(i);
        }
        
        // Indexed by position in infoList and shared across buckets.
        boolean[] removed = new boolean[infoList.size()];
        
        for (List<Integer> bucket : buckets.values()) {
            if (bucket.size() <= 1) continue;
            
            for (int i = 0; i < bucket.size(); i++) {
                int idx1 = bucket.get(i);
                // A face already paired is skipped, so each face is removed with at most one
                // partner; with three identical faces of directions UP, DOWN, UP, the first two go
                // and the third stays.
                if (removed[idx1]) continue;
                RectQuadInfo a = infoList.get(idx1);
                
                for (int j = i + 1; j < bucket.size(); j++) {
                    int idx2 = bucket.get(j);
                    if (removed[idx2]) continue;
                    RectQuadInfo b = infoList.get(idx2);
                    
                    // 检查是否背靠背
                    if (!isOpposite(a.dir, b.dir)) continue;
                    
                    // 检查平面坐标和四角 min/max 范围是否完全重合
                    if (Math.abs(a.planeCoord - b.planeCoord) < 0.0001f &&
                        Math.abs(a.min1 - b.min1) < 0.0001f &&
                        Math.abs(a.max1 - b.max1) < 0.0001f &&
                        Math.abs(a.min2 - b.min2) < 0.0001f &&
                        Math.abs(a.max2 - b.max2) < 0.0001f) {
                        
                        // 找到重合的背靠背面，均标记为移除
                        removed[idx1] = true;
                        removed[idx2] = true;
                        // Both faces count as removed, and the pair counts as one merge.
                        TOTAL_QUADS_OPTIMIZED.addAndGet(2);
                        TOTAL_QUADS_MERGED.incrementAndGet();
                        // a is gone, so its remaining comparisons are skipped.
                        break;
                    }
                }
            }
        }
        
        // 构建保留的面列表
        List<RectQuadInfo> kept = new ArrayList<>(infoList.size());
        // Rebuilt from the flags so surviving faces keep their original order.
        for (int i = 0; i < infoList.size(); i++) {
            if (!removed[i] && infoList.get(i) != null) {
                kept.add(infoList.get(i));
            }
        }
        
        // The caller's list is modified in place, which is how mergeCoplanarQuads sees the result.
        infoList.clear();
        infoList.addAll(kept);
    }

    private static RectQuadInfo tryMerge(RectQuadInfo a, RectQuadInfo b) {
        // Merging needs identical direction, tint, shade, ao and sprite reference, plus the same
        // plane within 0.0001.
        if (a.dir != b.dir)
            return null;
        if (a.tintIndex != b.tintIndex)
            return null;
        if (a.shade != b.shade)
            return null;
        if (a.ao != b.ao)
            return null;
        if (a.sprite != b.sprite)
            return null;
        if (Math.abs(a.planeCoord - b.planeCoord) > 0.0001f)
            return null;

        // 检查是否可沿 axis1 合并（axis1 相连、axis2 完全对齐）
        if (Math.abs(a.min2 - b.min2) < 0.0001f && Math.abs(a.max2 - b.max2) < 0.0001f) {
            // Axis1 merge: equal axis2 span and touching axis1 edges; e.g. a spans axis1 0 to 0.5
            // and b spans 0.5 to 1, both covering axis2 0 to 1.
            if (Math.abs(a.max1 - b.min1) < 0.0001f) {
                return mergeAlongAxis1(a, b);
            }
            if (Math.abs(b.max1 - a.min1) < 0.0001f) {
                // Arguments are swapped so mergeAlongAxis1 always gets the lower piece first.
                return mergeAlongAxis1(b, a);
            }
        }

        // 检查是否可沿 axis2 合并（axis2 相连、axis1 完全对齐）
        if (Math.abs(a.min1 - b.min1) < 0.0001f && Math.abs(a.max1 - b.max1) < 0.0001f) {
            // Reached only when the axis1 case did not apply; a null from mergeAlongAxis1 is
            // returned directly without trying this branch.
            if (Math.abs(a.max2 - b.min2) < 0.0001f) {
                return mergeAlongAxis2(a, b);
            }
            if (Math.abs(b.max2 - a.min2) < 0.0001f) {
                return mergeAlongAxis2(b, a);
            }
        }

        return null;
    }

    private static RectQuadInfo mergeAlongAxis1(RectQuadInfo a, RectQuadInfo b) {
        // a is the lower piece: its max1 corners 3 and 2 must carry the same UV as b's min1
        // corners 0 and 1, so the texture is continuous across the shared edge.
        if (Math.abs(a.u[3] - b.u[0]) > 1e-4f || Math.abs(a.v[3] - b.v[0]) > 1e-4f) {
            return null;
        }
        if (Math.abs(a.u[2] - b.u[1]) > 1e-4f || Math.abs(a.v[2] - b.v[1]) > 1e-4f) {
            return null;
        }

        float a_size1 = a.max1 - a.min1;
        float b_size1 = b.max1 - b.min1;
        
        // Guards the divisions below against zero width.
        if (a_size1 < 1e-5f || b_size1 < 1e-5f) return null;

        // UV change per unit of axis1 along the min2 edge (corners 0 to 3) must match in both
        // pieces; e.g. a with u 0 to 8 over 0.5 and b with u 8 to 16 over 0.5 both give 16 per
        // unit, so the merged u runs 0 to 16 over width 1.
        float a_du_0_3 = (a.u[3] - a.u[0]) / a_size1;
        float b_du_0_3 = (b.u[3] - b.u[0]) / b_size1;
        if (Math.abs(a_du_0_3 - b_du_0_3) > 1e-3f) return null;
        float a_dv_0_3 = (a.v[3] - a.v[0]) / a_size1;
        float b_dv_0_3 = (b.v[3] - b.v[0]) / b_size1;
        if (Math.abs(a_dv_0_3 - b_dv_0_3) > 1e-3f) return null;

        // Same rate check along the max2 edge (corners 1 to 2).
        float a_du_1_2 = (a.u[2] - a.u[1]) / a_size1;
        float b_du_1_2 = (b.u[2] - b.u[1]) / b_size1;
        if (Math.abs(a_du_1_2 - b_du_1_2) > 1e-3f) return null;
        float a_dv_1_2 = (a.v[2] - a.v[1]) / a_size1;
        float b_dv_1_2 = (b.v[2] - b.v[1]) / b_size1;
        if (Math.abs(a_dv_1_2 - b_dv_1_2) > 1e-3f) return null;

        // Min1 corners come from a and max1 corners from b.
        float[] newU = {a.u[0], a.u[1], b.u[2], b.u[3]};
        float[] newV = {a.v[0], a.v[1], b.v[2], b.v[3]};

        // Colors, lights, normals and vertex order come from a only; b's per-vertex values are
        // dropped.
        return new RectQuadInfo(a.dir, a.planeCoord, a.min1, b.max1, a.min2, a.max2,
                newU, newV, a.colors, a.lights, a.normals, a.vertexCornerMap, a.tintIndex, a.shade, a.ao, a.sprite);
    }

    private static RectQuadInfo mergeAlongAxis2(RectQuadInfo a, RectQuadInfo b) {
        // a is the lower piece along axis2: its max2 corners 1 and 2 must match b's min2 corners 0
        // and 3 in UV.
        if (Math.abs(a.u[1] - b.u[0]) > 1e-4f || Math.abs(a.v[1] - b.v[0]) > 1e-4f)
            return null;
        if (Math.abs(a.u[2] - b.u[3]) > 1e-4f || Math.abs(a.v[2] - b.v[3]) > 1e-4f)
            return null;

        float a_size2 = a.max2 - a.min2;
        float b_size2 = b.max2 - b.min2;
        
        if (a_size2 < 1e-5f || b_size2 < 1e-5f) return null;

        // UV change per unit of axis2 along the min1 edge (corners 0 to 1) and the max1 edge
        // (corners 3 to 2) must agree between the pieces within 1e-3.
        float a_du_0_1 = (a.u[1] - a.u[0]) / a_size2;
        float b_du_0_1 = (b.u[1] - b.u[0]) / b_size2;
        float a_dv_0_1 = (a.v[1] - a.v[0]) / a_size2;
        float b_dv_0_1 = (b.v[1] - b.v[0]) / b_size2;
        if (Math.abs(a_du_0_1 - b_du_0_1) > 1e-3f || Math.abs(a_dv_0_1 - b_dv_0_1) > 1e-3f) return null;

        float a_du_2_3 = (a.u[2] - a.u[3]) / a_size2;
        float b_du_2_3 = (b.u[2] - b.u[3]) / b_size2;
        float a_dv_2_3 = (a.v[2] - a.v[3]) / a_size2;
        float b_dv_2_3 = (b.v[2] - b.v[3]) / b_size2;
        if (Math.abs(a_du_2_3 - b_du_2_3) > 1e-3f || Math.abs(a_dv_2_3 - b_dv_2_3) > 1e-3f) return null;

        // Min2 corners 0 and 3 come from a and max2 corners 1 and 2 from b; per-vertex data again
        // comes from a.
        float[] newU = {a.u[0], b.u[1], b.u[2], a.u[3]};
        float[] newV = {a.v[0], b.v[1], b.v[2], a.v[3]};

        return new RectQuadInfo(a.dir, a.planeCoord, a.min1, a.max1, a.min2, b.max2,
                newU, newV, a.colors, a.lights, a.normals, a.vertexCornerMap, a.tintIndex, a.shade, a.ao, a.sprite);
    }

    // ===== 轻量级 Quad 指纹 =====

    /**
     * Quad 轻量指纹
     * <p>
     * 用于快速去重
     */
    private static class QuadFingerprint {
        /**
         * Equality covers direction, tint index, sprite, positions quantized to 1/1024 and exact
         * vertex colors and UVs. For example, x = 0.5 and x = 0.50004 both quantize to 512.
         */
        private final int hash;
        /**
         * Six ints per vertex: rounded x, y, z and the raw ints at offsets 3, 4 and 5 of its
         * record.
         */
        private final int[] quantized;
        private final int tintIndex;
        private final Direction direction;
        private final TextureAtlasSprite sprite;

        public QuadFingerprint(BakedQuad quad) {
            // 快速哈希 - 一次性获取数据
            int[] data = quad.m_111303_();
            // Tint, direction and sprite come from m_111305_, m_111306_ and m_173410_ and all take
            // part in equals.
            this.tintIndex = quad.m_111305_();
            this.direction = quad.m_111306_();
            this.sprite = quad.m_173410_();

            // 计算指纹：每个顶点 6 个 int（xyz 量化后 + color + uv）
            if (data != null && data.length >= 32) {
                // Only the first 32 ints are read; anything beyond does not affect equality.
                quantized = new int[24];
                for (int i = 0; i < 4; i++) {
                    int base = i * 8;
                    // 位置量化到 1/1024 精度，避免浮点误差导致的差异
                    quantized[i * 6] = Math.round(Float.intBitsToFloat(data[base]) * 1024f);
                    quantized[i * 6 + 1] = Math.round(Float.intBitsToFloat(data[base + 1]) * 1024f);
                    quantized[i * 6 + 2] = Math.round(Float.intBitsToFloat(data[base + 2]) * 1024f);
                     // 颜色与 UV 不量化，完全匹配
                    quantized[i * 6 + 3] = data[base + 3];
                    quantized[i * 6 + 4] = data[base + 4];
                    quantized[i * 6 + 5] = data[base + 5];
                }
            } else {
                // Short data leaves quantized null. Two such fingerprints are then equal whenever
                // tint, direction and sprite match.
                quantized = null;
            }

            // 预计算哈希值
            int h = 31 * (direction != null ? direction.hashCode() : 0) + tintIndex;
            // The sprite is left out of the hash; quads differing only in sprite share a hash and
            // are told apart by equals.
            if (quantized != null) {
                h = 31 * h + Arrays.hashCode(quantized);
            }
            this.hash = h;
        }

        @Override
        public int hashCode() {
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (!(obj instanceof QuadFingerprint))
                return false;
            QuadFingerprint other = (QuadFingerprint) obj;
            // Sprites compare by reference, not by content.
            if (this.tintIndex != other.tintIndex || this.direction != other.direction || this.sprite != other.sprite)
                return false;
            return Arrays.equals(this.quantized, other.quantized);
        }
    }

    private static class RectQuadInfo {
        final Direction dir;
        /**
         * Coordinate on the axis fixed by dir: y for DOWN/UP, z for NORTH/SOUTH, x for WEST/EAST.
         */
        final float planeCoord;
        /**
         * Rectangle extents on the two in-plane axes; axis1 is x for DOWN/UP and NORTH/SOUTH and z
         * for WEST/EAST, axis2 is z for DOWN/UP and y otherwise.
         */
        final float min1, max1, min2, max2;
        /**
         * u and v are indexed by corner number, not vertex number, so the merge methods can
         * address edges directly.
         */
        final float[] u;
        final float[] v;
        /**
         * colors, lights and normals stay indexed by original vertex position.
         */
        final int[] colors;
        final int[] lights;
        final int[] normals;
        final int[] vertexCornerMap; // 记录每个顶点映射到原始包围盒的哪个角 (0:MinMin, 1:MinMax, 2:MaxMax, 3:MaxMin)
        final int tintIndex;
        final boolean shade;
        final boolean ao;
        final TextureAtlasSprite sprite;
        /**
         * Set true by the constructor; from signals unusable quads by returning null instead.
         */
        final boolean valid;

        RectQuadInfo(Direction dir, float planeCoord,
                float min1, float max1, float min2, float max2,
                float[] u, float[] v, int[] colors, int[] lights, int[] normals, int[] vertexCornerMap,
                int tintIndex, boolean shade, boolean ao, TextureAtlasSprite sprite) {
            this.dir = dir;
            this.planeCoord = planeCoord;
            this.min1 = min1;
            this.max1 = max1;
            this.min2 = min2;
            this.max2 = max2;
            // Each array is copied into a fresh length-4 array, so callers may reuse their inputs;
            // every input must hold at least four entries.
            System.arraycopy(u, 0, this.u = new float[4], 0, 4);
            System.arraycopy(v, 0, this.v = new float[4], 0, 4);
            System.arraycopy(colors, 0, this.colors = new int[4], 0, 4);
            System.arraycopy(lights, 0, this.lights = new int[4], 0, 4);
            System.arraycopy(normals, 0, this.normals = new int[4], 0, 4);
            System.arraycopy(vertexCornerMap, 0, this.vertexCornerMap = new int[4], 0, 4);
            this.tintIndex = tintIndex;
            this.shade = shade;
            this.ao = ao;
            this.sprite = sprite;
            this.valid = true;
        }

        /**
         * Accepts only quads with a direction and at least 32 ints whose four vertices lie in one
         * plane perpendicular to that direction and fill the four distinct corners of a non-empty
         * axis-aligned rectangle; anything else yields null.
         */
        static RectQuadInfo from(BakedQuad q) {
            if (q == null)
                return null;
            Direction dir = q.m_111306_();
            if (dir == null)
                return null;

            int[] data = q.m_111303_();
            if (data == null || data.length < 32)
                return null;

            // Min and max start at opposite extremes so the first vertex sets both.
            float planeCoord = 0;
            float min1 = Float.MAX_VALUE, max1 = -Float.MAX_VALUE;
            float min2 = Float.MAX_VALUE, max2 = -Float.MAX_VALUE;

            float[] coord1 = new float[4];
            float[] coord2 = new float[4];
            float[] origU = new float[4];
            float[] origV = new float[4];
            int[] colors = new int[4];
            int[] lights = new int[4];
            int[] normals = new int[4];

            // Reads each 8-int record: position floats at 0 to 2, raw ints at 3, 6 and 7, and
            // float bits at 4 and 5 as u and v.
            for (int i = 0; i < 4; i++) {
                int base = i * 8;
                float x = Float.intBitsToFloat(data[base]);
                float y = Float.intBitsToFloat(data[base + 1]);
                float z = Float.intBitsToFloat(data[base + 2]);
                colors[i] = data[base + 3];
                origU[i] = Float.intBitsToFloat(data[base + 4]);
                origV[i] = Float.intBitsToFloat(data[base + 5]);
                lights[i] = data[base + 6];
                normals[i] = data[base + 7];

                float p = 0, c1 = 0, c2 = 0;
                if (dir == Direction.DOWN || dir == Direction.UP) {
                    p = y; c1 = x; c2 = z;
                } else if (dir == Direction.NORTH || dir == Direction.SOUTH) {
                    p = z; c1 = x; c2 = y;
                } else { // WEST, EAST
                    p = x; c1 = z; c2 = y;
                }

                // The first vertex fixes the plane; any later vertex off it by more than 0.0001
                // rejects the quad, e.g. a face tilted out of its facing plane.
                if (i == 0) {
                    planeCoord = p;
                } else if (Math.abs(p - planeCoord) > 0.0001f) {
                    return null;
                }

                coord1[i] = c1;
                coord2[i] = c2;
                min1 = Math.min(min1, c1);
                max1 = Math.max(max1, c1);
                min2 = Math.min(min2, c2);
                max2 = Math.max(max2, c2);
            }

            // Zero-width or zero-height rectangles are rejected, which also keeps the rate
            // divisions in the merge methods nonzero.
            if (max1 - min1 < 1e-5f || max2 - min2 < 1e-5f) {
                return null;
            }

            int[] vertexCornerMap = new int[4];
            boolean[] cornersFilled = new boolean[4];
            float[] u = new float[4];
            float[] v = new float[4];
            
            for (int i = 0; i < 4; i++) {
                float c1 = coord1[i];
                float c2 = coord2[i];
                int cornerIdx = -1;
                // Each vertex must sit within 0.0001 of a bounding-box corner; e.g. a vertex at
                // (min1, max2) becomes corner 1, while one at an edge midpoint rejects the quad.
                if (Math.abs(c1 - min1) < 0.0001f && Math.abs(c2 - min2) < 0.0001f) {
                    cornerIdx = 0;
                } else if (Math.abs(c1 - min1) < 0.0001f && Math.abs(c2 - max2) < 0.0001f) {
                    cornerIdx = 1;
                } else if (Math.abs(c1 - max1) < 0.0001f && Math.abs(c2 - max2) < 0.0001f) {
                    cornerIdx = 2;
                } else if (Math.abs(c1 - max1) < 0.0001f && Math.abs(c2 - min2) < 0.0001f) {
                    cornerIdx = 3;
                } else {
                    return null;
                }

                // Two vertices on the same corner would leave another corner empty, so the quad is
                // rejected.
                if (cornersFilled[cornerIdx]) {
                    return null;
                }
                cornersFilled[cornerIdx] = true;
                vertexCornerMap[i] = cornerIdx;
                // UVs move to corner slots while vertexCornerMap remembers which vertex sat where.
                u[cornerIdx] = origU[i];
                v[cornerIdx] = origV[i];
            }

            return new RectQuadInfo(dir, planeCoord, min1, max1, min2, max2, u, v,
                    colors, lights, normals, vertexCornerMap, q.m_111305_(), q.m_111304_(), q.hasAmbientOcclusion(), q.m_173410_());
        }

        /**
         * Writes the 32 ints back in the original vertex order using vertexCornerMap; after a
         * merge each vertex keeps its corner role but takes the grown extents.
         */
        BakedQuad toBakedQuad() {
            int[] data = new int[32];
            for (int i = 0; i < 4; i++) {
                int cornerIdx = vertexCornerMap[i];
                
                // 坐标：从包围盒极值反算 XYZ
                // 角点索引: 0: MinMin, 1: MinMax, 2: MaxMax, 3: MaxMin
                float c1 = (cornerIdx == 0 || cornerIdx == 1) ? min1 : max1;
                // Corners 0 and 1 lie on min1 and corners 0 and 3 on min2, the inverse of the
                // corner test in from.
                float c2 = (cornerIdx == 0 || cornerIdx == 3) ? min2 : max2;

                float x, y, z;
                // Inverse of the axis mapping in from.
                if (dir == Direction.DOWN || dir == Direction.UP) {
                    // Plane: Y, Axis1: X, Axis2: Z
                    x = c1;
                    y = planeCoord;
                    z = c2;
                } else if (dir == Direction.NORTH || dir == Direction.SOUTH) {
                    // Plane: Z, Axis1: X, Axis2: Y
                    x = c1;
                    y = c2;
                    z = planeCoord;
                } else { // Direction.WEST, Direction.EAST
                    // Plane: X, Axis1: Z, Axis2: Y
                    x = planeCoord;
                    y = c2;
                    z = c1;
                }

                int base = i * 8;
                data[base] = Float.floatToRawIntBits(x);
                data[base + 1] = Float.floatToRawIntBits(y);
                data[base + 2] = Float.floatToRawIntBits(z);
                data[base + 3] = colors[i];
                
                // UV：从角点属性恢复原始映射 UV
                data[base + 4] = Float.floatToRawIntBits(u[cornerIdx]);
                // UVs are read by corner and the other attributes by vertex index, matching how
                // they were stored.
                data[base + 5] = Float.floatToRawIntBits(v[cornerIdx]);
                
                data[base + 6] = lights[i];
                data[base + 7] = normals[i];
            }
            // A new BakedQuad is built from the fresh array with the stored tint, direction,
            // sprite and lighting flags.
            return new BakedQuad(data, tintIndex, dir, sprite, shade, ao);
        }
    }
}
