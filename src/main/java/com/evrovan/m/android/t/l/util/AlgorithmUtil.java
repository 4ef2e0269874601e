package com.evrovan.m.android.t.l.util;

import java.util.Random;

/**
 * JAVA实现的一些基本算法。
 */
public class AlgorithmUtil {

	/**
	 * 运用随机选择的分区算法。在线性数组A[p..r]中，哨兵元素放在结尾，也就是A[r]。函数执行后，结果是A[i..q]中的元素都小于哨兵元素记为p～q-1。A[q
	 * +1, r]中得都大于A[r] 。返回的结果是[q, e]。因此这个时候普通元素就是q～q+e-1.
	 * 
	 * @param A
	 *            待选择的数组。
	 * @param p
	 *            双指针起始位置。
	 * @param r
	 *            哨兵位置。
	 * @return
	 *         返回一个整数数组QE。返回的结果是QE[0]=q, QE[1]=e。因此q位置之前的元素都小于等于A[r]，并且q+e-1之后元素都大于A[r]
	 */
	private static int[] randomizedPartition(int[] A, int p, int r) {
		// pick a random element as partition
		Random rand = new Random();
		// The range is [p, r) with r exclusive; r - p must be positive or nextInt throws, so an
		// empty range is never passed in.
		int rdm = rand.nextInt(r - p) + p;
		int pivot = A[rdm];
		// exchange A[r] and A[rdm],meaning that we put the pivot as sentinel.
		A[rdm] = A[r - 1];
		A[r - 1] = pivot;

		// partition
		int i = p - 1;
		// Starts at 1 to count the pivot itself; later equal elements add to it but are not moved
		// next to the pivot.
		int pivotElementCount = 1;// count of elements equal to the pivot.
		for (int j = p; j < r - 1; j++) {
			if (A[j] < pivot) {
				i = i + 1;
				int tmp = A[i];
				A[i] = A[j];
				A[j] = tmp;
			} else if (A[j] == pivot) {
				pivotElementCount++;
			}
		}
		// 到这里，左边是比枢小的元素，右边是比枢大的元素。因为原来A[r]是枢，找到枢应该在的位置q就能到最终位置。
		A[r - 1] = A[i + 1];
		// After this, A[p..i] are below the pivot and A[i+1] holds the pivot.
		A[i + 1] = pivot;
		// return [i+1, pivotElementCount]
		return new int[] { i + 1, pivotElementCount };
	}

	/**
	 * 采用分治的思想来对待。采用随机选择算法实现选择算法的n期望O(n)就足够了。
	 * @param A 在这个数组A[p..r]中找一个第i小的元素。
	 * @param p
	 * @param r
	 * @param i
	 * @return
	 */
	private static int randomizedSelect(int[] A, int p, int r, int i, int copyOfP, int copyOfR) {
		// do the partition like quick sort.
		int[] QE = randomizedPartition(A, p, r);
		int q = QE[0];
		int e = QE[1];
		// t is one past the last index that counts as pivot-equal, found from the count.
		int t = q + e - 1;// 大于i的元素开始的数组位置　t=q+e-1
		
		assert (q >= p && q < r);
		
		// The left recursion uses [p, q), excluding q, so the range shrinks; i is kept as an
		// absolute index.
		if (q > i) {
			// 要找的元素在前半段。注意保持i不变，而需要修改A[p..r]的范围为A[p..q]。
			return randomizedSelect(A, p, q, i, q, q + 1);
		} else if(t > i){
			// 找到了！在e长度内都是等于该枢的。这个枢一定是第i小元素的枢。
			return A[q];
		}else if (q < i) {
			// 要找的元素在后半段。注意这个时候需要缩小阶。应该传入增进后的阶，而不是传入原来的阶。进行随机选择排序的两头指针原来都是A[p..r]，传入后变为了A[q+1
			// .. R]。
			return randomizedSelect(A, q + 1, r, i, copyOfP, copyOfR);
		}else{
			// 找到了！
			return A[q];
		}
	}
	
	/**
	 * 获得数组中按从小到大排序后第k位的元素（k从0开始，适应JAVA内存结构）。原数组不会被修改。
	 * 
	 * @param arr
	 *            所要处理的数组。
	 * @param k
	 *            数组中第k位的位置。k必须是从0开始，也就是要以JAVA内存结构为准。
	 *            <br>
	 *            当k<0时，k加上arr长度。
	 * @return 返回arr中第k小的元素。
	 * @throws IllegalArgumentException 如果k在加上arr长度后仍小于0或不小于arr长度，或者arr为空数组。
	 */
	public static int top(int[] arr, int k) {
		if (arr == null || arr.length == 0) {
			throw new IllegalArgumentException();
		}
		if(k < 0){
			// Negative k counts from the end: with length 5, k = -1 becomes 4, the largest
			// element.
			k += arr.length;
		}
		if (k < 0 || k >= arr.length) {
			throw new IllegalArgumentException();
		}
		// copy数组，保持不动。
		int[] copyOfArray = arr.clone();
		// r is passed as the length because the range is exclusive at its upper end.
		return randomizedSelect(copyOfArray, 0, copyOfArray.length, k, 0, 0);
	}

}
